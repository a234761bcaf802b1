package com.taltevex.app.data

import com.taltevex.app.model.AccountPlan
import com.taltevex.app.music.VocalRange
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Base URL and token are read through providers on each request rather than fixed at construction,
 * so a changed server address or a refreshed or cleared token applies to the next call without
 * rebuilding the client.
 */
class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String?
) {
    suspend fun getVocalRange(): VocalRange {
        val json = SongMatcher.json
        val response = executeRequest {
            getHttpClient().get(buildUrl("/api/me/vocal-range")) { applyHeaders(this) }
        }
        // The body is a wrapper object; only its vocalRange field is returned.
        return json.decodeFromString<VocalRangeAnswer>(response).vocalRange
    }

    suspend fun saveVocalRange(range: VocalRange) {
        executeRequest {
            getHttpClient().put(buildUrl("/api/me/vocal-range")) {
                applyHeaders(this)
                contentType(ContentType.Application.Json)
                // The body is built as a JSON string, matching the declared content type.
                setBody(
                    buildJsonObject {
                        put("lowest", range.lowest)
                        put("highest", range.highest)
                    }.toString()
                )
            }
        }
    }

    suspend fun getAccountPlan(): AccountPlan {
        val json = SongMatcher.json
        val response = executeRequest {
            getHttpClient().get(buildUrl("/api/plan")) { applyHeaders(this) }
        }
        return json.decodeFromString<AccountPlan>(response)
    }
}
