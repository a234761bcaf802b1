package com.taltevex.app

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header

/**
 * Creates an OkHttp-backed Ktor `HttpClient`.
 *
 * The client sends [userAgent] as the `User-Agent` header of every request,
 * does not treat non-success responses as failures, and applies connect,
 * request and socket timeouts.
 *
 * @param userAgent the `User-Agent` header value to use for every request
 * made by the client.
 *
 * @return a fully configured `HttpClient` instance.
 */
fun createHttpClient(userAgent: String): HttpClient =
  HttpClient(OkHttp) {
    configureClient(userAgent, this)
  }

/**
 * Adds the configured `User-Agent` header to every request.
 *
 * @param userAgent the header value to apply.
 * @param builder the default request builder to mutate.
 */
private fun addUserAgentHeader(userAgent: String, builder: DefaultRequest.DefaultRequestBuilder) {
  builder.header("User-Agent", userAgent)
}

/**
 * Applies timeout tuning.
 *
 * - `connectTimeoutMillis` – how long the client waits to connect.
 * - `requestTimeoutMillis`  – how long the client will wait for a full
 *   response.
 * - `socketTimeoutMillis`   – how long the client will wait for data to
 *   arrive on an open socket.
 *
 * @param timeout the configuration object supplied by the client builder.
 */
private fun configureTimeouts(timeout: HttpTimeoutConfig) {
  // Six seconds to connect, so unreachable hosts fail fast.
  timeout.connectTimeoutMillis = 6000L
  // Ten minutes for a whole exchange, well beyond the socket limit, so long transfers survive
  // while data keeps arriving.
  timeout.requestTimeoutMillis = 600000L
  // One minute without any data arriving on the socket ends the request.
  timeout.socketTimeoutMillis = 60000L
}

/**
 * Configures a `HttpClient`: expectSuccess off, the default `User-Agent`
 * header and the timeout plugin.
 *
 * @param userAgent the header value to send.
 * @param config the client configuration to mutate.
 */
private fun configureClient(userAgent: String, config: HttpClientConfig<*>) {
  // Error statuses come back as ordinary responses, so callers must check the status themselves.
  config.expectSuccess = false
  config.defaultRequest { addUserAgentHeader(userAgent, this) }
  // Without this plugin the timeout values would not apply at all.
  config.install(HttpTimeout) { configureTimeouts(this) }
}
