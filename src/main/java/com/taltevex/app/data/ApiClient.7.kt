package com.taltevex.app.data

import com.taltevex.app.model.SongSummary
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject

class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String,
    private val tokenStore: TokenStore,
    private val userAgent: String,
) {

    suspend fun logout() {
        // A PluginException from the logout call is swallowed, so logout never fails the caller on
        // that error.
        try { postJson("/api/logout", buildJsonObject { }) } catch (e: PluginException) {}
    }

    // ── Song Endpoints ───────────────────────────────────────────────────────

    suspend fun fetchSongs(offset: Int, limit: Int, q: String, whose: String?): SongListResult {
        val (body, headers) = executeRequest2 {
            val base = getHttpClient()
            // "hub" selects a different path but is still sent as the whose parameter below.
            val path = if (whose == "hub") "/api/hub" else "/api/songs"
            base.get(buildUrl(path)) {
                applyHeaders(this)
                parameter(key = "limit", value = limit)
                parameter(key = "offset", value = offset)
                // A blank query is left out. Any other query is sent trimmed.
                if (q.isNotBlank()) parameter(key = "q", value = q.trim())
                if (whose != null) parameter(key = "whose", value = whose)
            }
        }

        val songs: List<SongSummary> = json.decodeFromString(body)
        val hasMoreHeader = headers["X-Has-More"]

        return if (hasMoreHeader == null) {
            // No X-Has-More header: filter and page the list locally
            val filtered = songs.filter { matchesQuery(it, q) }
            // Without the header, the whole result is filtered here and the first offset matches
            // are skipped, so limit is not applied. For example, 30 matches at offset 20 return 10
            // songs.
            SongListResult(filtered.drop(offset), hasMore = false)
        } else {
            // Only the exact value "1" means more pages. Any other value, such as "true", ends
            // paging.
            SongListResult(songs, hasMore = hasMoreHeader == "1")
        }
    }

    suspend fun deleteSong(songId: String) {
        executeRequest {
            val base = getHttpClient()
            base.delete(buildUrl("/api/songs/$songId")) { applyHeaders(this) }
        }
    }

    suspend fun trashSong(trashId: String) {
        executeRequest {
            val base = getHttpClient()
            base.delete(buildUrl("/api/trash/$trashId")) { applyHeaders(this) }
        }
    }

}
