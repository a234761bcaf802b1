package com.taltevex.app.data

import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String?,
    private val networkGate: NetworkGate,
    private val serverUrl: String,
) {
    suspend fun reportHub(hubId: String, reason: String, contact: String, evidence: String) {
        // hubId is interpolated into the path unencoded, so a value containing '/' or '?' changes
        // which endpoint is hit.
        postJson("/api/hub/$hubId/reports", buildJsonObject {
            put("reason", reason)
            put("contact", contact)
            put("evidence", evidence)
            // Sent as a fixed true on every report; callers have no way to submit an unconfirmed
            // one.
            put("confirmed", true)
        })
    }

    /**
     * Decodes the body as a JSON array of HubReport; an empty array yields an empty list, and a
     * non-array or malformed body makes decodeFromString throw.
     */
    suspend fun getHubReports(): List<com.taltevex.app.model.HubReport> {
        val body = executeRequest {
            getHttpClient().get(buildUrl("/api/hub/reports/mine")) { applyHeaders(this) }
        }
        return SongMatcher.getJson().decodeFromString(ListSerializer(com.taltevex.app.model.HubReport.serializer()), body)
    }

    suspend fun submitFeedback(reportId: String, note: String) {
        postJson("/api/hub/reports/$reportId/appeal", buildJsonObject {
            put("note", note)
        })
    }

    suspend fun getLicense(device: String): LicenseResponse {
        val body = executeRequest {
            getHttpClient().get(buildUrl("/api/license")) {
                applyHeaders(this)
                // The device value goes out as a query parameter, so Ktor URL-encodes it rather
                // than splicing it into the path.
                parameter("device", device)
            }
        }
        return SongMatcher.getJson().decodeFromString(LicenseResponse.serializer(), body)
    }

    suspend fun getCurrentUser(): com.taltevex.app.model.CurrentUser {
        val body = executeRequest {
            getHttpClient().get(buildUrl("/api/me")) { applyHeaders(this) }
        }
        return SongMatcher.getJson().decodeFromString(com.taltevex.app.model.CurrentUser.serializer(), body)
    }
}
