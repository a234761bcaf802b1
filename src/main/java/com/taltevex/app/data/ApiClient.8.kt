package com.taltevex.app.data

import com.taltevex.app.model.PerformanceDetails
import com.taltevex.app.model.SharedPerformance
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.c.B

/**
 * Base URL and token come from providers rather than fixed values, so each request reads the
 * current ones; a changed server or refreshed token applies to the next call without rebuilding
 * the client.
 */
class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String,
) {
    suspend fun fetchSong(songId: String): String = executeRequest {
        val client = getHttpClient()
        client.request {
            val request = this
            request.url(buildUrl("/api/songs/$songId"))
            applyHeaders(request)
            method = HttpMethod.Get
        }
    }

    suspend fun patchSongSettings(songId: String, settings: B): String = executeRequest {
        val client = getHttpClient()
        client.patch {
            val request = this
            request.url(buildUrl("/api/songs/$songId/settings"))
            applyHeaders(request)
            contentType(ContentType.Application.Json)
            // The body is sent as the settings object's string form, so toString on B must yield
            // the JSON the server expects.
            request.setBody(settings.toString())
        }
    }

    suspend fun listPerformances(project: String): List<SharedPerformance> {
        val body = executeRequest {
            val client = getHttpClient()
            client.request {
                val request = this
                request.url(buildUrl("/api/performances"))
                applyHeaders(request)
                // The project is sent as a query parameter, not part of the path, so the same
                // performance path serves every project.
                request.parameter("project", project)
                method = HttpMethod.Get
            }
        }
        // The response body is decoded as a JSON list; a body of another shape throws here instead
        // of returning partial data.
        return json.decodeFromString(body)
    }

    suspend fun getPerformance(performanceId: String, project: String): PerformanceDetails {
        val body = executeRequest {
            val client = getHttpClient()
            client.request {
                val request = this
                request.url(buildUrl("/api/performances/$performanceId"))
                applyHeaders(request)
                request.parameter("project", project)
                method = HttpMethod.Get
            }
        }
        return json.decodeFromString(body)
    }

}
