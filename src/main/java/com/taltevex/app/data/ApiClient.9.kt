package com.taltevex.app.data

import com.taltevex.app.model.VoicePerformanceLink
import com.taltevex.app.model.VoiceTrack
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.ListSerializer

/**
 * Builds authenticated requests for the voice and performance endpoints; base URL and token come
 * from providers, so each call picks up their current values.
 */
class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String,
) {
    /** GET /api/performance-links; the voice ids go out as one comma-separated query parameter. */
    suspend fun fetchPerformanceLinks(voiceIds: List<String>): List<VoicePerformanceLink> {
        val json = SongMatcher.getJson()
        val response: String = executeRequest {
            val builder = HttpRequestBuilder().apply {
                url(buildUrl("/api/performance-links"))
                addAuthHeader()
                // An empty voiceIds list still sends the parameter, with an empty string as its
                // value.
                parameter("voiceIds", voiceIds.joinToString(","))
                method = HttpMethod.Get
            }
            getHttpClient().prepareRequest(builder).execute()
        }
        // The body must be a JSON array; any other shape makes decodeFromString throw, and the
        // failure reaches the caller.
        return json.decodeFromString(
            ListSerializer(VoicePerformanceLink.serializer()), response,
        )
    }

    /** DELETE /api/performances/{id}; the response body is ignored. */
    suspend fun deletePerformance(performanceId: String) {
        executeRequest {
            val builder = HttpRequestBuilder().apply {
                method = HttpMethod.Delete
                // performanceId goes into the path as given, without encoding.
                url(buildUrl("/api/performances/$performanceId"))
                addAuthHeader()
                method = HttpMethod.Delete
            }
            getHttpClient().prepareRequest(builder).execute()
        }
    }

    /**
     * GET /api/songs/{songId}/voices, decoded as a JSON array of VoiceTrack; songId goes into the
     * path unencoded.
     */
    suspend fun fetchSongVoices(songId: String): List<VoiceTrack> {
        val json = SongMatcher.getJson()
        val response: String = executeRequest {
            val builder = HttpRequestBuilder().apply {
                url(buildUrl("/api/songs/$songId/voices"))
                addAuthHeader()
                method = HttpMethod.Get
            }
            getHttpClient().prepareRequest(builder).execute()
        }
        return json.decodeFromString(
            ListSerializer(VoiceTrack.serializer()), response,
        )
    }
}
