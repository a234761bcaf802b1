package com.taltevex.app.data

import com.taltevex.app.model.VoiceTrack
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String,
) {
    // ... (60 more lines omitted)

    /**
     * Uploads the raw bytes of a voice track for the given song and returns
     * the resulting [VoiceTrack] metadata.
     */
    suspend fun uploadVoiceTrack(
        songId: String,
        voiceId: String,
        content: ByteArray,
    ): VoiceTrack {
        val body = executeRequest {
            getHttpClient().put(buildUrl("/api/songs/$songId/voices/$voiceId")) {
                applyHeaders(this)
                // The track is sent as raw bytes rather than JSON, so the body is the content
                // array as-is; an empty array uploads a zero-length body.
                contentType(ContentType.Application.OctetStream)
                setBody(content)
            }
        }
        // The response text is decoded with the shared SongMatcher.json settings, the same decoder
        // the update call uses.
        return SongMatcher.json.decodeFromString(VoiceTrack.serializer(), body)
    }

    /**
     * Updates the mutable fields (`name`, `visible`) of a voice track.
     * Fields passed as null are left out of the request. Returns the
     * updated [VoiceTrack].
     */
    suspend fun updateVoiceTrack(
        songId: String,
        voiceId: String,
        name: String?,
        visible: Boolean?,
    ): VoiceTrack {
        val body = executeRequest {
            getHttpClient().patch(buildUrl("/api/songs/$songId/voices/$voiceId")) {
                applyHeaders(this)
                contentType(ContentType.Application.Json)
                // Each field is added only when non-null, so passing both as null sends an empty
                // object "{}" and changes nothing in the request body.
                val json = buildJsonObject {
                    if (name != null) {
                        put("name", name)
                    }
                    if (visible != null) {
                        put("visible", visible)
                    }
                }
                // The object is sent as its JSON text, matching the Json content type set above.
                setBody(json.toString())
            }
        }
        return SongMatcher.json.decodeFromString(VoiceTrack.serializer(), body)
    }

    /**
     * Deletes a voice track. A track that does not exist (404) is not
     * treated as an error.
     */
    suspend fun deleteVoiceTrack(songId: String, voiceId: String) {
        try {
            executeRequest {
                getHttpClient().delete(buildUrl("/api/songs/$songId/voices/$voiceId")) {
                    applyHeaders(this)
                }
            }
        } catch (e: ApiException) {
            // Only a 404 is swallowed, so deleting an already-missing track succeeds and a
            // repeated delete is idempotent; every other status is rethrown unchanged.
            if (e.statusCode != 404) {
                throw e
            }
        }
    }
}
