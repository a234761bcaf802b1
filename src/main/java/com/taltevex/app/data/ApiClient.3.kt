package com.taltevex.app.data

import com.taltevex.app.model.HubState
import com.taltevex.app.model.SongShare
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Every call resolves its base URL and token through the providers, so each request reads their
 * current values.
 */
class ApiClient {
    private val baseUrlProvider: () -> String
    private val tokenProvider: () -> String

    // The server answers with the remaining shares of the song.
    suspend fun deleteSongShare(songId: String, shareId: String): List<SongShare> {
        val body = executeRequest {
            // Only shareId is path-encoded here, while songId goes into the path unchanged.
            getHttpClient().request(buildUrl("/api/songs/$songId/shares/${shareId.encodeURLPathPart()}")) {
                method = HttpMethod.Delete
                applyHeaders(this)
                method = HttpMethod.Delete
            }
        }
        return json.decodeFromString<List<SongShare>>(body)
    }

    /**
     * The song's hub path is shared with saveHubState, and only the method differs.
     */
    suspend fun getHubState(songId: String): HubState {
        val body = executeRequest {
            getHttpClient().request(buildUrl("/api/songs/$songId/hub")) {
                applyHeaders(this)
                method = HttpMethod.Get
            }
        }
        return json.decodeFromString<HubState>(body)
    }

    /**
     * All five fields are always sent together, and the server's reply is decoded as the new hub
     * state.
     */
    suspend fun saveHubState(songId: String, published: Boolean, basis: String, evidence: String, accepted: Boolean, termsVersion: String): HubState {
        val req = buildJsonObject {
            put("published", published)
            put("basis", basis)
            put("evidence", evidence)
            put("accepted", accepted)
            put("termsVersion", termsVersion)
        }
        val body = postJson("/api/songs/$songId/hub", req)
        return json.decodeFromString<HubState>(body)
    }

    // Saving posts an empty object, unsaving sends a DELETE to the same path.
    suspend fun setHubSaved(songId: String, saved: Boolean) {
        // The response body is discarded. Only a failure raised by postJson is reported.
        if (saved) { postJson("/api/hub/$songId/save", buildJsonObject {}) }
        else {
            // Unsaving goes through executeRequest directly because the DELETE carries no JSON
            // body.
            executeRequest {
                getHttpClient().request(buildUrl("/api/hub/$songId/save")) {
                    method = HttpMethod.Delete
                    applyHeaders(this)
                    method = HttpMethod.Delete
                }
            }
        }
    }

}
