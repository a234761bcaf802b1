package com.taltevex.app.data

import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.contentType
import com.taltevex.app.HttpClients
import kotlinx.serialization.c.B
import java.util.concurrent.CancellationException

class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String?,
    /**
     * Tracks whether the server is reachable: marked offline on a transport
     * failure and online again after a successful HTTP exchange. Optional.
     */
    private val downloadCanceller: NetworkGate? = null,
    userAgentSuffix: String = "",
) {
    private val httpClient: HttpClient = HttpClients.createHttpClient(
        "Taltevex/1.0.36" +
            if (userAgentSuffix.isBlank()) "" else " ($userAgentSuffix)",
    )

    private fun buildUrl(path: String): String {
        val base = baseUrlProvider().trimEnd('/')
        return "$base$path"
    }

    private fun HttpRequestBuilder.addAuthHeader() {
        val token = tokenProvider()
        // Without a token the request goes out unauthenticated rather than failing here.
        if (token != null) {
            header("Authorization", "Bearer $token")
        }
    }

    /**
     * Fails fast when the network gate already reports the server as
     * unreachable, without sending a request.
     */
    private fun checkReachable() {
        if (downloadCanceller?.isOnline() == false) {
            throw NoServerConnectionException(
                IllegalStateException("The server is out of reach"),
            )
        }
    }

    private suspend fun executeRequest(block: suspend () -> HttpResponse): String =
        executeRequest2(block).first

    private suspend fun executeRequest2(block: suspend () -> HttpResponse): Pair<String, Headers> {
        // Runs before the block, so no request is sent while the gate reports the server offline.
        checkReachable()
        val response: HttpResponse
        try {
            response = block()
        } catch (e: CancellationException) {
            // Cancellation propagates without marking the server offline.
            throw e
        } catch (e: PluginException) {
            // Plugin errors are rethrown unchanged.
            throw e
        } catch (e: Exception) {
            downloadCanceller?.markOffline()
            throw NoServerConnectionException(e)
        }
        val text: String
        try {
            text = response.bodyAsText()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failure while reading the body is treated like a transport failure, even though
            // the status line already arrived.
            downloadCanceller?.markOffline()
            throw NoServerConnectionException(e)
        }
        downloadCanceller?.markOnline()
        // A 401 counts as a reachable server, so the gate is marked online first; the status is
        // then surfaced as non-retryable instead of being parsed as an API error.
        if (response.status.value == 401) {
            throw NonRetryableException()
        }
        if (response.status.value !in 200..299) {
            throw ApiErrorParser.toApiException(response.status.value, text)
        }
        return text to response.headers
    }

    /**
     * Probes `GET /api/me`: true if the server answered at all, false if the
     * request failed.
     */
    suspend fun hasSession(): Boolean = try {
        // Any HTTP status, including 401 or 500, counts as a session here; only a thrown exception
        // yields false. The gate is never consulted or updated.
        httpClient.get(buildUrl("/api/me")) {
            // Short timeout for the probe.
            timeout {
                // 5,000 ms caps the whole probe, including connect and body.
                requestTimeoutMillis = 5_000
            }
        }
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        false
    }

    private suspend fun postJson(path: String, body: B): String {
        return executeRequest {
            httpClient.post(buildUrl(path)) {
                addAuthHeader()
                contentType(ContentType.Application.Json)
                setBody(body.toString())
            }
        }
    }

    /** Posts the given JSON to the published-notes endpoint. */
    suspend fun publishNotes(body: B) {
        // The response text is discarded; non-2xx statuses still throw from executeRequest.
        postJson("/api/published-notes", body)
    }

}
