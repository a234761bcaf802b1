package com.taltevex.app.data

import com.taltevex.app.model.AuthResponse
import com.taltevex.app.model.SongShare
import com.taltevex.app.model.TakeReport
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Each call reads the base URL and token through providers at request time, so a changed server
 * address or a new token takes effect without rebuilding the client.
 */
class ApiClient {
    private val baseUrlProvider: () -> String
    private val tokenProvider: () -> String?
    private val httpClient: HttpClient

    suspend fun login(username: String, password: String): AuthResponse {
        try {
            val json = defaultJson
            val body = buildJsonObject {
                put("username", username)
                put("password", password)
            }
            // Login goes through postJson with no separate token step, since no token exists
            // before this call succeeds.
            val responseText = postJson("/api/login", body)
            return json.decodeFromString<AuthResponse>(responseText)
        } catch (e: NonRetryableException) {
            // Reported to the user as wrong credentials
            throw ApiException(401, "Incorrect username, email or password")
        } catch (e: ApiException) {
            // A 400 from the login endpoint is reported with the same wording as the non-retryable
            // case, so bad input and wrong credentials look alike to the user; other statuses pass
            // through unchanged.
            if (e.statusCode == 400) {
                throw ApiException(400, "Incorrect username, email or password")
            }
            throw e
        }
    }

    suspend fun postTake(report: TakeReport) {
        executeRequest {
            httpClient.post(buildUrl("/api/takes")) {
                addAuthHeader(this)
                contentType(ContentType.Application.Json)
                setBody(defaultJson.encodeToString(TakeReport.serializer(), report))
            }
        }
    }

    suspend fun getSongShares(songId: String): List<SongShare> {
        val json = defaultJson
        val responseText = executeRequest {
            // The songId is placed into the path as given, so it must not contain a slash or other
            // reserved characters.
            httpClient.get(buildUrl("/api/songs/$songId/shares")) {
                addAuthHeader(this)
            }
        }
        return json.decodeFromString<List<SongShare>>(responseText)
    }

    suspend fun shareSong(songId: String, username: String): List<SongShare> {
        val json = defaultJson
        val path = "/api/songs/$songId/shares"
        val body = buildJsonObject {
            put("username", username)
        }
        // The response is the full share list after the change, decoded the same way as
        // getSongShares.
        val responseText = postJson(path, body)
        return json.decodeFromString<List<SongShare>>(responseText)
    }

}
