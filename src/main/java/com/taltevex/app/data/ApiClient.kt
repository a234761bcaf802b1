/*
 * Wraps the server's HTTP API for the app. Each call builds its URL from the current base-URL
 * supplier and adds a bearer token when one is available. Most calls pass through executeRequest
 * or executeRequest2, which check the optional network gate, sort failures into typed exceptions,
 * turn non-2xx statuses into errors and return the body text for the caller to decode. The gate is
 * read before a request and updated after it: transport or body-read failures mark it offline, and
 * any completed exchange marks it online. hasSession, checkTelegramLogin and the downloads handle
 * transport themselves, and downloads stream into a ".part" sibling that replaces the destination
 * only after the transfer returns.
 */
package com.taltevex.app.data

import com.taltevex.app.createHttpClient
import com.taltevex.app.model.AccountPlan
import com.taltevex.app.model.AuthResponse
import com.taltevex.app.model.HubState
import com.taltevex.app.model.PerformanceDetails
import com.taltevex.app.model.SharedPerformance
import com.taltevex.app.model.SongShare
import com.taltevex.app.model.SongSummary
import com.taltevex.app.model.TakeReport
import com.taltevex.app.model.TelegramInfo
import com.taltevex.app.model.TelegramStart
import com.taltevex.app.model.VoicePerformanceLink
import com.taltevex.app.model.VoiceTrack
import com.taltevex.app.music.VocalRange
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import java.util.concurrent.CancellationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okio.FileSystem
import okio.Path

// Client for the server's HTTP API.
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
    /**
     * Built once for each ApiClient and shared by every call. The fixed product token is followed
     * by the suffix in parentheses: a suffix "desktop" gives "<token> (desktop)", and a blank or
     * whitespace-only suffix adds nothing.
     */
    private val httpClient: HttpClient = createHttpClient(
        "Taltevex/1.0.36" +
            if (userAgentSuffix.isBlank()) "" else " ($userAgentSuffix)",
    )

    private fun buildUrl(path: String): String {
        // The base is read on every call, so a changed base URL applies to the next request. Only
        // the base's trailing slashes are trimmed: base "X//" with path "/api/me" gives
        // "X/api/me". Paths must therefore start with "/" themselves.
        val base = baseUrlProvider().trimEnd('/')
        return "$base$path"
    }

    private fun HttpRequestBuilder.addAuthHeader() {
        // The token is read fresh for each request; when it is null, no Authorization header is
        // added and the request goes out without credentials.
        val token = tokenProvider()
        if (token != null) {
            header("Authorization", "Bearer $token")
        }
    }

    /**
     * Fails fast when the network gate already reports the server as
     * unreachable, without sending a request.
     */
    private fun checkReachable() {
        // Comparing with false means that a missing gate counts as reachable. Only an explicit
        // offline answer stops the call before anything is sent.
        if (downloadCanceller?.isOnline() == false) {
            throw NoServerConnectionException(
                IllegalStateException("The server is out of reach"),
            )
        }
    }

    /**
     * Same handling as executeRequest2, but callers that need no response headers get only the
     * body text.
     */
    private suspend fun executeRequest(block: suspend () -> HttpResponse): String =
        executeRequest2(block).first

    /**
     * The order is fixed: gate check, send, read the body, mark online, and only then check the
     * status. Every body is read before the status check, so error statuses can still be parsed
     * from their text.
     */
    private suspend fun executeRequest2(block: suspend () -> HttpResponse): Pair<String, Headers> {
        checkReachable()
        val response: HttpResponse
        try {
            // Any failure while sending, other than cancellation or a PluginException, is treated
            // as the server being unreachable.
            response = block()
        } catch (e: CancellationException) {
            // Cancellation propagates without marking the server offline.
            throw e
        } catch (e: PluginException) {
            // Plugin errors are rethrown unchanged.
            throw e
        } catch (e: Exception) {
            // Marking offline before rethrowing makes later calls fail fast in checkReachable
            // instead of each waiting on the network again.
            downloadCanceller?.markOffline()
            throw NoServerConnectionException(e)
        }
        val text: String
        try {
            // The body can fail partway through the stream after headers arrived; that case is
            // treated like a send failure.
            text = response.bodyAsText()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            downloadCanceller?.markOffline()
            throw NoServerConnectionException(e)
        }
        // Reached for every status, so a 4xx or 5xx answer still proves the server is reachable
        // and marks it online.
        downloadCanceller?.markOnline()
        // 401 is checked before the general range, so it never reaches ApiErrorParser; login
        // relies on this to tell bad credentials apart from other errors.
        if (response.status.value == 401) {
            throw NonRetryableException()
        }
        if (response.status.value !in 200..299) {
            // Every other status outside 200..299 (for example 404 or 500) becomes whatever
            // exception ApiErrorParser builds from the status code and body text.
            throw ApiErrorParser.toApiException(response.status.value, text)
        }
        return text to response.headers
    }

    /**
     * Probes `GET /api/me`: true if the server answered at all, false if the
     * request failed.
     */
    suspend fun hasSession(): Boolean = try {
        // This probe calls the client directly, without executeRequest, so the gate is neither
        // checked nor updated, and no Authorization header is added.
        httpClient.get(buildUrl("/api/me")) {
            // Short timeout for the probe.
            timeout {
                // Limits the probe to 5 seconds so an unreachable server answers false quickly.
                requestTimeoutMillis = 5_000
            }
        }
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        false
    }

    /**
     * Shared by the JSON POST calls: it adds the auth header, sends the object's string form as
     * the body and goes through executeRequest's gate and status handling.
     */
    private suspend fun postJson(path: String, body: JsonObject): String {
        return executeRequest {
            httpClient.post(buildUrl(path)) {
                addAuthHeader()
                contentType(ContentType.Application.Json)
                setBody(body.toString())
            }
        }
    }

    /** Posts the given JSON to the published-notes endpoint. */
    suspend fun publishNotes(body: JsonObject) {
        postJson("/api/published-notes", body)
    }


    /**
     * A 401 arrives as NonRetryableException and is rewritten as ApiException(401) with the
     * credentials message. A 400 gets the same message under 400, and every other ApiException is
     * rethrown unchanged. The NonRetryableException branch is checked first.
     */
    suspend fun login(username: String, password: String): AuthResponse {
        try {
            val body = buildJsonObject {
                put("username", username)
                put("password", password)
            }
            val responseText = postJson("/api/login", body)
            return json.decodeFromString<AuthResponse>(responseText)
        } catch (e: NonRetryableException) {
            // Reported to the user as wrong credentials
            throw ApiException(401, "Incorrect username, email or password")
        } catch (e: ApiException) {
            if (e.statusCode == 400) {
                throw ApiException(400, "Incorrect username, email or password")
            }
            throw e
        }
    }

    /**
     * The response text is discarded; only failures reach the caller, as exceptions from
     * executeRequest.
     */
    suspend fun postTake(report: TakeReport) {
        executeRequest {
            httpClient.post(buildUrl("/api/takes")) {
                addAuthHeader(this)
                contentType(ContentType.Application.Json)
                setBody(json.encodeToString(TakeReport.serializer(), report))
            }
        }
    }

    /**
     * Returns the song's current share list, decoded from the response body.
     */
    suspend fun getSongShares(songId: String): List<SongShare> {
        val responseText = executeRequest {
            httpClient.get(buildUrl("/api/songs/$songId/shares")) {
                addAuthHeader(this)
            }
        }
        return json.decodeFromString<List<SongShare>>(responseText)
    }

    /**
     * The server answers with the updated share list, which is decoded and returned.
     */
    suspend fun shareSong(songId: String, username: String): List<SongShare> {
        val path = "/api/songs/$songId/shares"
        val body = buildJsonObject {
            put("username", username)
        }
        val responseText = postJson(path, body)
        return json.decodeFromString<List<SongShare>>(responseText)
    }

    // The server answers with the remaining shares of the song.
    suspend fun deleteSongShare(songId: String, shareId: String): List<SongShare> {
        val body = executeRequest {
            // shareId is percent-encoded as a path segment, so characters such as '/' stay inside
            // one segment; songId is inserted as given.
            getHttpClient().request(buildUrl("/api/songs/$songId/shares/${shareId.encodeURLPathPart()}")) {
                method = HttpMethod.Delete
                applyHeaders(this)
                method = HttpMethod.Delete
            }
        }
        return json.decodeFromString<List<SongShare>>(body)
    }

    /**
     * Reads the song's hub state, with the auth header.
     */
    suspend fun getHubState(songId: String): HubState {
        val body = executeRequest {
            getHttpClient().request(buildUrl("/api/songs/$songId/hub")) {
                applyHeaders(this)
                method = HttpMethod.Get
            }
        }
        return json.decodeFromString<HubState>(body)
    }

    /**
     * Sends all five fields on every call and returns the HubState the server answers with.
     */
    suspend fun saveHubState(songId: String, published: Boolean, basis: String, evidence: String, accepted: Boolean, termsVersion: String): HubState {
        val req = buildJsonObject {
            put("published", published)
            put("basis", basis)
            put("evidence", evidence)
            put("accepted", accepted)
            put("termsVersion", termsVersion)
        }
        val body = postJson("/api/songs/$songId/hub", req)
        return json.decodeFromString<HubState>(body)
    }

    // Saving posts an empty object, unsaving sends a DELETE to the same path.
    suspend fun setHubSaved(songId: String, saved: Boolean) {
        // Both branches ignore the response body; errors propagate from postJson or
        // executeRequest.
        if (saved) { postJson("/api/hub/$songId/save", buildJsonObject {}) }
        else {
            executeRequest {
                getHttpClient().request(buildUrl("/api/hub/$songId/save")) {
                    method = HttpMethod.Delete
                    applyHeaders(this)
                    method = HttpMethod.Delete
                }
            }
        }
    }

    suspend fun reportHub(hubId: String, reason: String, contact: String, evidence: String) {
        // The report always carries confirmed = true alongside the caller's reason, contact and
        // evidence.
        postJson("/api/hub/$hubId/reports", buildJsonObject {
            put("reason", reason)
            put("contact", contact)
            put("evidence", evidence)
            put("confirmed", true)
        })
    }

    /**
     * Lists the caller's own hub reports, decoded as a list of HubReport.
     */
    suspend fun getHubReports(): List<com.taltevex.app.model.HubReport> {
        val body = executeRequest {
            getHttpClient().get(buildUrl("/api/hub/reports/mine")) { applyHeaders(this) }
        }
        return SongMatcher.getJson().decodeFromString(ListSerializer(com.taltevex.app.model.HubReport.serializer()), body)
    }

    /**
     * Posts the note to the appeal endpoint of the given report id.
     */
    suspend fun submitFeedback(reportId: String, note: String) {
        postJson("/api/hub/reports/$reportId/appeal", buildJsonObject {
            put("note", note)
        })
    }

    /**
     * The device string goes out as the "device" query parameter.
     */
    suspend fun getLicense(device: String): LicenseResponse {
        val body = executeRequest {
            getHttpClient().get(buildUrl("/api/license")) {
                applyHeaders(this)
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

    /**
     * The body is decoded into a VocalRangeAnswer wrapper, so the result is null whenever that
     * wrapper's vocalRange is null.
     */
    suspend fun getVocalRange(): VocalRange? {
        val json = SongMatcher.json
        val response = executeRequest {
            getHttpClient().get(buildUrl("/api/me/vocal-range")) { applyHeaders(this) }
        }
        return json.decodeFromString<VocalRangeAnswer>(response).vocalRange
    }

    /**
     * Sent with PUT, carrying only the range's lowest and highest values; the response is ignored.
     */
    suspend fun saveVocalRange(range: VocalRange) {
        executeRequest {
            getHttpClient().put(buildUrl("/api/me/vocal-range")) {
                applyHeaders(this)
                contentType(ContentType.Application.Json)
                setBody(
                    buildJsonObject {
                        put("lowest", range.lowest)
                        put("highest", range.highest)
                    }.toString()
                )
            }
        }
    }

    /**
     * Reads the account plan, with the auth header.
     */
    suspend fun getAccountPlan(): AccountPlan {
        val json = SongMatcher.json
        val response = executeRequest {
            getHttpClient().get(buildUrl("/api/plan")) { applyHeaders(this) }
        }
        return json.decodeFromString<AccountPlan>(response)
    }


    /**
     * Tells whether Telegram sign-in is available. A request that fails with a
     * [PluginException] answers a default [TelegramInfo].
     */
    suspend fun fetchTelegramInfo(): TelegramInfo = try {
        // Built without an auth header but still sent through executeRequest, so the gate and
        // status handling apply. A PluginException that executeRequest rethrows is caught below
        // and answers the default TelegramInfo.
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
        TelegramInfo()
    }

    // Starts a Telegram sign-in.
    suspend fun startTelegramLogin(): TelegramStart {
        // Posts an empty JSON object and decodes the TelegramStart the server returns.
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
        // This call does not go through executeRequest: it skips the gate, sends no auth header,
        // and wraps transport failures in RequestFailedException rather than
        // NoServerConnectionException.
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
            throw e
        } catch (e: Exception) {
            throw RequestFailedException(e)
        }
        val status = response.status.value
        // 202 means the sign-in is not yet complete; returning null lets the caller poll again
        // with the same nonce.
        if (status == 202) return null
        if (status !in 200..299) {
            val text = response.bodyAsText()
            // Because this path skips executeRequest, a 401 here is also handed to ApiErrorParser,
            // with the expired-sign-in text supplied as defaultMessage.
            throw ApiErrorParser.toApiException(
                statusCode = status,
                body = text,
                defaultMessage = "This sign-in has expired. Try again.",
            )
        }
        val json = try {
            // A body that is not valid JSON or not a JSON object becomes RequestFailedException.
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
            // Only the presence of the "setup" key matters, not its value. For
            // {"setup":1,"suggested":"ann","existing":true} the result is Setup("ann", true). Both
            // JSON true and the string "true" count as existing, and a missing "suggested" key
            // gives "".
            AuthState.Setup(
                suggested = json["suggested"]?.jsonPrimitive?.content ?: "",
                existing = json["existing"]?.jsonPrimitive?.content == "true",
            )
        } else {
            // Without "setup", the whole object is decoded as an AuthResponse.
            AuthState.SignedIn(SongMatcher.json.decodeFromJsonElement(AuthResponse.serializer(), json))
        }
    }

    /**
     * Finishes a setup sign-in for `nonce` with the given credentials.
     */
    suspend fun finishTelegramLogin(nonce: String, username: String, password: String): AuthResponse {
        // Sends the nonce together with the chosen credentials and decodes the AuthResponse from
        // the answer.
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


    suspend fun logout() {
        // A PluginException from the request is swallowed; every other failure, including
        // connection errors, still reaches the caller.
        try { postJson("/api/logout", buildJsonObject { }) } catch (e: PluginException) {}
    }

    // ── Song Endpoints ───────────────────────────────────────────────────────

    suspend fun fetchSongs(offset: Int, limit: Int, q: String, whose: String?): SongListResult {
        // Uses executeRequest2 because paging depends on a response header. whose == "hub"
        // switches the path to /api/hub and is still sent as the "whose" parameter. q is trimmed,
        // and a blank q is left out.
        val (body, headers) = executeRequest2 {
            val base = getHttpClient()
            val path = if (whose == "hub") "/api/hub" else "/api/songs"
            base.get(buildUrl(path)) {
                applyHeaders(this)
                parameter(key = "limit", value = limit)
                parameter(key = "offset", value = offset)
                if (q.isNotBlank()) parameter(key = "q", value = q.trim())
                if (whose != null) parameter(key = "whose", value = whose)
            }
        }

        val songs: List<SongSummary> = json.decodeFromString(body)
        // Only the value "1" means more pages; any other value, such as "0" or "true", gives
        // hasMore = false.
        val hasMoreHeader = headers["X-Has-More"]

        return if (hasMoreHeader == null) {
            // No X-Has-More header: filter and page the list locally
            val filtered = songs.filter { matchesQuery(it, q) }
            SongListResult(filtered.drop(offset), hasMore = false)
        } else {
            SongListResult(songs, hasMore = hasMoreHeader == "1")
        }
    }

    /**
     * Sends DELETE for the song, with the auth header; the response text is discarded.
     */
    suspend fun deleteSong(songId: String) {
        executeRequest {
            val base = getHttpClient()
            base.delete(buildUrl("/api/songs/$songId")) { applyHeaders(this) }
        }
    }

    /**
     * Sends DELETE for the trash entry with the given id; the response text is discarded.
     */
    suspend fun trashSong(trashId: String) {
        executeRequest {
            val base = getHttpClient()
            base.delete(buildUrl("/api/trash/$trashId")) { applyHeaders(this) }
        }
    }

    /**
     * Returns the raw response text; decoding is left to the caller.
     */
    suspend fun fetchSong(songId: String): String = executeRequest {
        val client = getHttpClient()
        client.request {
            url(buildUrl("/api/songs/$songId"))
            applyHeaders(this)
            method = HttpMethod.Get
        }
    }

    /**
     * Returns the raw response text of the PATCH.
     */
    suspend fun patchSongSettings(songId: String, settings: JsonObject): String = executeRequest {
        val client = getHttpClient()
        client.patch {
            url(buildUrl("/api/songs/$songId/settings"))
            applyHeaders(this)
            contentType(ContentType.Application.Json)
            // The body is sent as the settings object's string form, so toString on JsonObject must yield
            // the JSON the server expects.
            setBody(settings.toString())
        }
    }

    /**
     * The project goes out as a query parameter, and the body is decoded as a list of
     * SharedPerformance.
     */
    suspend fun listPerformances(project: String): List<SharedPerformance> {
        val body = executeRequest {
            val client = getHttpClient()
            client.request {
                url(buildUrl("/api/performances"))
                applyHeaders(this)
                parameter("project", project)
                method = HttpMethod.Get
            }
        }
        return json.decodeFromString(body)
    }

    /**
     * Sends the same project parameter as listPerformances and decodes one PerformanceDetails.
     */
    suspend fun getPerformance(performanceId: String, project: String): PerformanceDetails {
        val body = executeRequest {
            val client = getHttpClient()
            client.request {
                url(buildUrl("/api/performances/$performanceId"))
                applyHeaders(this)
                parameter("project", project)
                method = HttpMethod.Get
            }
        }
        return json.decodeFromString(body)
    }

    /** GET /api/performance-links; the voice ids go out as one comma-separated query parameter. */
    suspend fun fetchPerformanceLinks(voiceIds: List<String>): List<VoicePerformanceLink> {
        val json = SongMatcher.getJson()
        val response: String = executeRequest {
            val builder = HttpRequestBuilder().apply {
                url(buildUrl("/api/performance-links"))
                addAuthHeader()
                // An empty list still sends the parameter, with an empty value.
                parameter("voiceIds", voiceIds.joinToString(","))
                method = HttpMethod.Get
            }
            getHttpClient().prepareRequest(builder).execute()
        }
        return json.decodeFromString(
            ListSerializer(VoicePerformanceLink.serializer()), response,
        )
    }

    /** DELETE /api/performances/{id}; the response body is ignored. */
    suspend fun deletePerformance(performanceId: String) {
        // Sends DELETE for the performance, with the auth header.
        executeRequest {
            val builder = HttpRequestBuilder().apply {
                method = HttpMethod.Delete
                url(buildUrl("/api/performances/$performanceId"))
                addAuthHeader()
                method = HttpMethod.Delete
            }
            getHttpClient().prepareRequest(builder).execute()
        }
    }

    /**
     * Lists the song's voice tracks, decoded as a list of VoiceTrack.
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

    // The pieces of this class reach the client, the auth header and the shared Json under these names.
    private fun getHttpClient(): HttpClient = httpClient
    /**
     * The member addAuthHeader(builder) and the extension HttpRequestBuilder.addAuthHeader() would
     * compile to the same JVM signature. This JvmName renames the member so the two can coexist.
     */
    private fun applyHeaders(builder: HttpRequestBuilder) = builder.addAuthHeader()
    @JvmName("addAuthHeaderTo")
    private fun addAuthHeader(builder: HttpRequestBuilder) = builder.addAuthHeader()

    // Callers name these calls differently.
    suspend fun addSongShare(songId: String, username: String) = shareSong(songId, username)
    /**
     * Alias for getCurrentUser.
     */
    suspend fun fetchCurrentUser() = getCurrentUser()
    /**
     * Alias for getLicense.
     */
    suspend fun fetchLicense(device: String) = getLicense(device)
    /**
     * Alias for publishNotes: the body is posted to the published-notes endpoint.
     */
    suspend fun uploadProject(body: JsonObject) = publishNotes(body)
    /**
     * readable is passed as downloadFile's third positional argument, resume, so download(path,
     * target, true) resumes from an existing part file.
     */
    suspend fun download(path: String, target: Path, readable: Boolean = false) = downloadFile(path, target, readable)

    /**
     * Uploads the raw bytes of a voice track for the given song and returns
     * the resulting [VoiceTrack] metadata.
     */
    suspend fun uploadVoiceTrack(
        songId: String,
        voiceId: String,
        content: ByteArray,
    ): VoiceTrack {
        // The bytes are sent unchanged as an octet-stream PUT body. The server's JSON answer is
        // decoded as the new VoiceTrack.
        val body = executeRequest {
            getHttpClient().put(buildUrl("/api/songs/$songId/voices/$voiceId")) {
                applyHeaders(this)
                contentType(ContentType.Application.OctetStream)
                setBody(content)
            }
        }
        return SongMatcher.json.decodeFromString(VoiceTrack.serializer(), body)
    }

    /**
     * Updates the mutable fields (`name`, `visible`) of a voice track.
     * Fields passed as null are left out of the request. Returns the
     * updated [VoiceTrack].
     */
    suspend fun updateVoiceTrack(
        songId: String,
        voiceId: String,
        name: String?,
        visible: Boolean?,
    ): VoiceTrack {
        // When both name and visible are null, the body is "{}".
        val body = executeRequest {
            getHttpClient().patch(buildUrl("/api/songs/$songId/voices/$voiceId")) {
                applyHeaders(this)
                contentType(ContentType.Application.Json)
                val json = buildJsonObject {
                    if (name != null) {
                        put("name", name)
                    }
                    if (visible != null) {
                        put("visible", visible)
                    }
                }
                setBody(json.toString())
            }
        }
        return SongMatcher.json.decodeFromString(VoiceTrack.serializer(), body)
    }

    /**
     * Deletes a voice track. A track that does not exist (404) is not
     * treated as an error.
     */
    suspend fun deleteVoiceTrack(songId: String, voiceId: String) {
        try {
            // Only a 404 is swallowed. Other API errors, 401 as NonRetryableException, and
            // connection failures all reach the caller.
            executeRequest {
                getHttpClient().delete(buildUrl("/api/songs/$songId/voices/$voiceId")) {
                    applyHeaders(this)
                }
            }
        } catch (e: ApiException) {
            if (e.statusCode != 404) {
                throw e
            }
        }
    }

    suspend fun fetchProjectCertificate(publicKey: String): ProjectCertificate {
        val json = SongMatcher.json
        // Posts the public key and decodes the ProjectCertificate from the answer.
        val resp = postJson("/api/projects/signer", buildJsonObject { put("publicKey", publicKey) })
        return json.decodeFromString(ProjectCertificate.serializer(), resp)
    }
    suspend fun fetchPlugins(): List<PluginInfo> {
        val json = SongMatcher.json
        // Sent without an auth header; the list is taken from the "plugins" field of the response
        // wrapper.
        val body = executeRequest {
            val builder = HttpRequestBuilder()
            builder.url(buildUrl("/api/plugins"))
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
        return json.decodeFromString(PluginList.serializer(), body).plugins
    }
    suspend fun fetchLatestRelease(platform: String): Release? {
        // Sent without an auth header, with the platform as a query parameter.
        val body = executeRequest {
            val builder = HttpRequestBuilder()
            builder.url(buildUrl("/api/app/latest"))
            builder.parameter("platform", platform)
            builder.method = HttpMethod.Get
            HttpStatement(builder, httpClient).execute()
        }
        // A blank 2xx body, such as an empty answer, means there is no release to offer and gives
        // null.
        if (body.isBlank()) return null
        return SongMatcher.json.decodeFromString(Release.serializer(), body)
    }
    /**
     * The path is joined to the base URL, and the request carries the auth header and uses the
     * gate.
     */
    suspend fun downloadFile(
        path: String,
        destination: Path,
        resume: Boolean = false,
        onProgress: (Float) -> Unit = {},
    ) = downloadResumable(buildUrl(path), destination, authenticated = true, onProgress, resume)
    /**
     * The URL is used exactly as given, with no token, and gate checks and offline marking are
     * skipped.
     */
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
        // Only authenticated downloads consult the gate, because only they go to this server.
        if (authenticated) checkReachable()
        val fs = FileSystem.SYSTEM
        // Creates the destination's folders so the part file and the final move have somewhere to
        // go. partFileFor requires the destination to have a parent, or its '!!' throws.
        destination.parent?.let { fs.createDirectories(it) }
        val part = partFileFor(destination)
        // When resuming, the existing part file's size is the start offset; a missing part file
        // gives 0, and the download starts from the beginning.
        val resumeFrom = if (resume) fs.metadataOrNull(part)?.size ?: 0L else 0L
        // A non-resuming download clears any old part file first, so it starts with no partial
        // data on disk.
        if (!resume) fs.delete(part, mustExist = false)
        try {
            httpClient.prepareGet(url) {
                if (authenticated) addAuthHeader(this)
                // With 1_048_576 bytes already in the part file, this sends "bytes=1048576-". No
                // Range header is sent at offset 0.
                if (resumeFrom > 0L) header(HttpHeaders.Range, "bytes=$resumeFrom-")
                // Streaming timeouts replace the short defaults so a long download is not cut off
                // while data keeps flowing.
                timeout { applyStreamingTimeouts() }
            }.execute(FileDownloadLambda(resumeFrom, fs, part, onProgress))
        } catch (e: CancellationException) { throw e } catch (e: AppException) { throw e } catch (e: Exception) {
            // AppException and cancellation pass through unchanged above. Any other failure marks
            // the gate offline only for authenticated downloads, then is wrapped as
            // NoServerConnectionException.
            if (authenticated) downloadCanceller?.markOffline()
            throw NoServerConnectionException(e)
        }
        // Reached only when execute returns normally. On any exception the part file stays in
        // place, so a later call with resume = true can continue from its size.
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
