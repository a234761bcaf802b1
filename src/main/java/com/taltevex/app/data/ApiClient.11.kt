package com.taltevex.app.data

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okio.FileSystem
import okio.Path

class ApiClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String,
    private val downloadCanceller: NetworkGate? = null,
    userAgent: String,
) {
    /**
     * Timeouts are set per request, so the plugin is installed here without defaults.
     */
    private val httpClient: HttpClient = HttpClient {
        install(HttpTimeout)
        install(UserAgent) { agent = userAgent }
    }
    suspend fun fetchProjectCertificate(publicKey: String): ProjectCertificate {
        val json = SongMatcher.json
        val resp = postJson("/api/projects/signer", buildJsonObject { put("publicKey", publicKey) })
        return json.decodeFromString(ProjectCertificate.serializer(), resp)
    }
    suspend fun fetchPlugins(): List<PluginInfo> {
        val json = SongMatcher.json
        val body = executeRequest {
            val builder = HttpRequestBuilder()
            builder.url(buildUrl("/api/plugins"))
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
        return json.decodeFromString(PluginList.serializer(), body).plugins
    }
    suspend fun fetchLatestRelease(platform: String): Release? {
        val body = executeRequest {
            val builder = HttpRequestBuilder()
            builder.url(buildUrl("/api/app/latest"))
            builder.parameter("platform", platform)
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
        // A blank body means there is no release for this platform.
        if (body.isBlank()) return null
        return SongMatcher.json.decodeFromString(Release.serializer(), body)
    }
    suspend fun downloadFile(
        path: String,
        destination: Path,
        resume: Boolean = false,
        onProgress: (Float) -> Unit = {},
    ) = downloadResumable(buildUrl(path), destination, authenticated = true, onProgress, resume)
    suspend fun downloadFileFresh(
        url: String,
        destination: Path,
        resume: Boolean = false,
        onProgress: (Float) -> Unit = {},
    ) = downloadResumable(url, destination, authenticated = false, onProgress, resume)
    /** Sibling temp file used while streaming; promoted only on success. */
    fun partFileFor(destination: Path): Path =
        destination.parent!!.resolve("${destination.name}.part")
    private suspend fun downloadResumable(
        url: String,
        destination: Path,
        authenticated: Boolean,
        onProgress: (Float) -> Unit,
        resume: Boolean,
    ) {
        // The reachability check runs only for the app's own server, not for external URLs.
        if (authenticated) checkReachable()
        val fs = FileSystem.SYSTEM
        // The part file lives beside the destination, so its folder must exist first.
        destination.parent?.let { fs.createDirectories(it) }
        val part = partFileFor(destination)
        // With resume on, the request starts at the size of the existing part file; a missing part
        // file resumes from zero.
        val resumeFrom = if (resume) fs.metadataOrNull(part)?.size ?: 0L else 0L
        // Without resume, a stale part file is removed so old bytes are never appended to a fresh
        // download.
        if (!resume) fs.delete(part, mustExist = false)
        try {
            httpClient.prepareGet(url) {
                if (authenticated) addAuthHeader(this)
                // A Range header is sent only when there are bytes to keep; the server is asked
                // for everything from that offset on.
                if (resumeFrom > 0L) header(HttpHeaders.Range, "bytes=$resumeFrom-")
                timeout { applyStreamingTimeouts() }
            }.execute(FileDownloadLambda(resumeFrom, fs, part, onProgress))
        } catch (e: CancellationException) { throw e } catch (e: AppException) { throw e } catch (e: Exception) {
            // Only authenticated downloads mark the gate offline, so a failing external URL does
            // not affect the server state.
            if (authenticated) downloadCanceller?.markOffline()
            throw NoServerConnectionException(e)
        }
        // Reached only when the transfer returned without throwing, so the destination never holds
        // a partial file.
        fs.atomicMove(part, destination)
    }
    private fun HttpTimeoutConfig.applyDefaultTimeouts() {
        connectTimeoutMillis = 4_000 // reach the server or fail
        requestTimeoutMillis = 6_000 // one bounded attempt
    }
    private fun HttpTimeoutConfig.applyStreamingTimeouts() {
        requestTimeoutMillis = HttpTimeoutConfig.INFINITE_TIMEOUT_MS // a large download finishes on its own; only an idle stall is bounded
        socketTimeoutMillis = 120_000 // two minutes of total silence counts as a stall
    }
    companion object {
        @JvmField
        val RETRY_LIMIT = 3
    }

}
