package com.taltevex.app.data

import com.taltevex.app.model.AuthResponse
import com.taltevex.app.model.TelegramInfo
import com.taltevex.app.model.TelegramStart
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

// Client for the server's HTTP API.
class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String,
) {
    private val httpClient: HttpClient

    /**
     * Tells whether Telegram sign-in is available. A request that fails with a
     * [PluginException] answers a default [TelegramInfo].
     */
    suspend fun fetchTelegramInfo(): TelegramInfo = try {
        val text = executeRequest {
            HttpStatement(
                HttpRequestBuilder().apply {
                    url(buildUrl("/api/auth/telegram"))
                    method = HttpMethod.Get
                },
                httpClient,
            ).execute()
        }
        SongMatcher.json.decodeFromString(TelegramInfo.serializer(), text)
    } catch (_: PluginException) {
        // Only this exception type falls back to the default info; other failures still propagate
        // to the caller.
        TelegramInfo()
    }

    // Starts a Telegram sign-in.
    suspend fun startTelegramLogin(): TelegramStart {
        // The start call sends an empty JSON object as its body.
        val text = postJson("/api/auth/telegram/start", buildJsonObject {})
        return SongMatcher.json.decodeFromString(TelegramStart.serializer(), text)
    }

    /**
     * One poll of the sign-in for `nonce`: `null` while it is still pending (202),
     * a setup request carrying the suggested account name and whether that
     * account already exists, or a finished sign-in. Any other non-success
     * status throws.
     */
    suspend fun checkTelegramLogin(nonce: String): AuthState? {
        val response = try {
            HttpStatement(
                HttpRequestBuilder().apply {
                    method = HttpMethod.Post
                    url(buildUrl("/api/auth/telegram/check"))
                    contentType(ContentType.Application.Json)
                    setBody(buildJsonObject { put("nonce", nonce) }.toString())
                },
                httpClient,
            ).execute()
        } catch (e: CancellationException) {
            // Cancellation is rethrown as is so coroutine cancellation still propagates instead of
            // surfacing as a request failure.
            throw e
        } catch (e: Exception) {
            // Any other failure to send or receive is wrapped, so callers handle one exception
            // type for transport errors.
            throw RequestFailedException(e)
        }
        val status = response.status.value
        // A 202 is checked before the general success range, since it is itself a 2xx and would
        // otherwise be parsed as a finished sign-in.
        if (status == 202) return null
        if (status !in 200..299) {
            val text = response.bodyAsText()
            // The default message is used when the error body gives none, since a failed check
            // most often means the nonce is no longer valid.
            throw ApiErrorParser.toApiException(
                statusCode = status,
                body = text,
                defaultMessage = "This sign-in has expired. Try again.",
            )
        }
        // A 2xx body that is not a JSON object is reported as a request failure, not as a finished
        // sign-in.
        val json = try {
            SongMatcher.json.parseToJsonElement(response.bodyAsText()).jsonObject
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw RequestFailedException(e)
        }
        // a response carrying `setup` asks for an account under `suggested`
        // (`existing` tells whether it already exists); anything else is a
        // finished sign-in
        return if (json["setup"] != null) {
            AuthState.Setup(
                suggested = json["suggested"]?.jsonPrimitive?.content ?: "",
                existing = json["existing"]?.jsonPrimitive?.content == "true",
            )
        } else {
            AuthState.SignedIn(SongMatcher.json.decodeFromJsonElement(AuthResponse.serializer(), json))
        }
    }

    /**
     * Finishes a setup sign-in for `nonce` with the given credentials.
     */
    suspend fun finishTelegramLogin(nonce: String, username: String, password: String): AuthResponse {
        val text = postJson(
            "/api/auth/telegram/finish",
            buildJsonObject {
                put("nonce", nonce)
                put("username", username)
                put("password", password)
            },
        )
        return SongMatcher.json.decodeFromString(AuthResponse.serializer(), text)
    }
}
