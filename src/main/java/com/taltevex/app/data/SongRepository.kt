/*
 * Coordinates songs, local projects, decoded audio and voice recordings across three places: local
 * project folders, a key-value store with cached pages, and the remote API. Reads ask the server
 * first and write the answer into cached pages keyed like "song:<id>", "voices:<id>" and
 * "songs[:label]". When the connection or the API fails, they fall back to those pages. Audio is
 * downloaded into the audio folder and decoded by NativeEngine into PCM in the pcm folder, under
 * one mutex per song, and each use is recorded so older files can be evicted. Voice edits, song
 * settings and some take reports are queued in the store until flushPendingVoices drains them
 * while signed in. Pro access comes from the license counter or the cached AccountPlan, and
 * switching accounts or signing out wipes the cache, the plan and the local media folders.
 */
package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.AudioExporter
import com.taltevex.app.audio.AudioExporter.sanitizeFileName
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.basePath
import com.taltevex.app.currentTimeMillis
import com.taltevex.app.model.AccountPlan
import com.taltevex.app.model.CurrentUser
import com.taltevex.app.model.PerformanceLink
import com.taltevex.app.model.Song
import com.taltevex.app.model.SongSettings
import com.taltevex.app.model.SongSummary
import com.taltevex.app.model.SongTrack
import com.taltevex.app.model.TakeReport
import com.taltevex.app.model.VoicePerformanceLink
import com.taltevex.app.model.VoiceTrack
import com.taltevex.app.music.writeUltraStar as encodeUltraStar
import com.taltevex.app.randomUuid
import com.taltevex.app.store
import com.taltevex.app.osFamily
import java.time.Instant
import java.util.HashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.round
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

/** Song repository over the local projects, the local store and the API client. */
class SongRepository(
    private val platform: Platform,
    private val store: LocalStore,
    private val session: SessionStore,
    val api: ApiClient,
    projects: LocalProjects? = null,
) {
    /**
     * Every file operation in this class goes through this one FileSystem instance, including the
     * IO blocks that run on Dispatchers.IO.
     */
    internal val fileSystem: FileSystem = FileSystem.SYSTEM
    /**
     * Holds downloaded song audio files and one folder per project; deleteSong, deleteSongFiles
     * and deleteVoice remove entries below it.
     */
    private val rootDir = platform.basePath.resolve("audio")
    /**
     * Decoded PCM files live here (tempDir is an alias), and the usage index that loadAudio
     * updates is kept over this same folder.
     */
    private val pcmDir = platform.basePath.resolve("pcm")
    /**
     * Scratch folder for the short-lived ".analysis.pcm" files written by loadWaveform and
     * analysisSamples; each file is deleted as soon as it has been read.
     */
    private val cacheDir = platform.basePath.resolve("voices")
    /**
     * Used in two places: as the signer fallback for localProjects when the platform has no
     * settings, and by syncMedia to wipe its key.
     */
    private val mediaSyncer = ProjectCertificateManager(platform, api, session)
    /** Local projects; built from the platform's directory when none is supplied. */
    val localProjects = projects ?: LocalProjects(
        platform.getPath(),
        platform.getSettings() ?: mediaSyncer.getSigner(),
    )
    /**
     * After every loadAudio call, the decoded file's use is recorded here and older files are
     * evicted, while the file just returned is kept.
     */
    private val index = UsageStore(pcmDir)
    /**
     * Guards both the mediaMutexes map and every read-transform-write of a device voice file done
     * by rewriteLocked. Kotlin's Mutex is not reentrant, so code already holding it must not take
     * it again.
     */
    private val lock = Mutex()
    /**
     * Set to the quota message when a voice upload fails with a quota error code, and reset to
     * null after any successful upload.
     */
    val errorMessage = MutableStateFlow<String?>(null)
    /**
     * One mutex per media reference, created on first request and never removed; it is only read
     * or changed while holding lock.
     */
    private val mediaMutexes = HashMap<String, Mutex>()

    /** License state, restored from the platform store when the platform provides one. */
    private val licenseManager = platform.getRepository()?.also { counted ->
        platform.store["license-clock"]?.toLongOrNull()?.let(counted::setTotal)
        // Runs after the stored clock total has been applied. toLongOrNull skips a missing or
        // non-numeric clock value, and a missing token skips this call.
        platform.store["license"]?.let(counted::indexOf)
    }
    private val notices = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * Serializer for a list of VoiceTrack, shared with helpers that receive this repository.
     */
    internal val voicesSerializer: KSerializer<List<VoiceTrack>> = ListSerializer(VoiceTrack.serializer())


    /** Device voice folder; a per-user subfolder unless the platform reports online. */
    private fun deviceVoicesDir(): Path =
        if (platform.isOnline()) {
            // While the platform reports online, all accounts share one device-voices folder.
            platform.basePath.resolve("device-voices")
        } else {
            // The owner key is the user id, else the username, else "unsigned" when nobody is
            // signed in.
            val owner = session.state.value.user?.let { it.id ?: it.username } ?: "unsigned"
            // safeSegment keeps a value such as "ann" unchanged. A value with any other character,
            // such as "a b", becomes hex bytes ("612062"), so the owner can never add a further
            // path level.
            platform.basePath.resolve("device-voices").resolve(safeSegment(owner))
        }

    /**
     * True when the platform reports online or when hasProAccess returns false.
     */
    fun isOfflineMode(): Boolean = platform.isOnline() || !isProActive()
    /** The local project store. */
    fun localProjects(): LocalProjects = localProjects
    /** Refreshes the local project store. */
    suspend fun refreshProjects() {
        localProjects.refresh()
    }
    /** Only runs when the platform has no cipher of its own. */
    suspend fun syncMedia() {
        // Wipes the syncer's key only while the platform reports recording and supplies no
        // settings of its own.
        if (platform.isRecording() && platform.getSettings() == null) mediaSyncer.wipeKey()
    }
    fun isLicensed(): Boolean = platform.isStoppable()

    /**
     * Returns a local file for a media reference: a local project's file when one
     * matches, otherwise the avatar or song media downloaded into the media folder
     * on first use.
     */
    suspend fun fetchMediaFile(ref: String): Path = withContext(Dispatchers.IO) {
        // A matching local project file is returned before the reference is validated or anything
        // is downloaded.
        localProjects.findPlayable(ref)?.let { return@withContext it }
        // An avatar name is one path segment made of letters, digits, "_", "-" and ".". It must
        // not start with a dot.
        val isAvatar = ref.matches(Regex("/avatars/[A-Za-z0-9_-][A-Za-z0-9._-]*"))
        // Song media must be exactly "/api/songs/<36 chars>/media/<36 chars>" using hex digits and
        // dashes; any other reference makes require throw IllegalArgumentException.
        require(isAvatar || ref.matches(Regex("/api/songs/[0-9a-f-]{36}/media/[0-9a-f-]{36}"))) {
            "Invalid song media reference."
        }
        // Both kinds of media share one flat "media" folder, which compactIndex deletes when the
        // account changes.
        val directory = platform.basePath.resolve("media")
        // "/avatars/ab.png" maps to "avatar-ab.png.bin". "/api/songs/S/media/M" maps to
        // "S-media-M.bin", because the slashes become dashes.
        val file = directory.resolve(
            (if (isAvatar) "avatar-" + ref.removePrefix("/avatars/")
            else ref.removePrefix("/api/songs/").replace('/', '-')) + ".bin"
        )
        // The per-reference mutex is fetched under the class lock so that two callers asking for
        // the same ref always share one mutex. Different refs can still download at the same time.
        val mutex = lock.withLock { mediaMutexes.getOrPut(ref) { Mutex() } }
        mutex.withLock {
            // The existence check sits inside the per-ref lock, so a second caller waits for the
            // first download and then reuses the file instead of downloading it again.
            if (!fileSystem.exists(file)) {
                fileSystem.createDirectories(directory)
                api.download(path = ref, target = file, readable = true)
            }
        }
        file
    }

    /** Settings of a song: from its local project, else from the cached song page. */
    suspend fun loadProjectSettings(id: String): JsonObject {
        // A valid local id never reads the cache; a missing project yields an empty settings
        // object.
        if (LocalProjects.isValid(id)) return localProjects.findSong(id)?.settings ?: JsonObject(emptyMap())
        val cached = store.readCachedPage("song:$id")
        // A missing page, unparsable JSON, or a missing or non-object "settings" field all give an
        // empty object.
        return cached?.let { runCatching { SongMatcher.json.parseToJsonElement(it).jsonObject["settings"]?.jsonObject }.getOrNull() }
            ?: JsonObject(emptyMap())
    }
    /**
     * With nobody signed in this is false; otherwise it is true for the isAdmin flag, for the
     * "admin" role, or when owner equals the username.
     */
    fun isAdminOrOwner(owner: String): Boolean {
        val me = session.state.value.user ?: return false
        return me.isAdmin || me.role == "admin" || owner == me.username
    }


    /** Account plan; null until known. */
    val plan: MutableStateFlow<AccountPlan?> get() = accountPlan
    /**
     * Without a license manager this does nothing; a failure writing to the platform store is
     * swallowed by runCatching.
     */
    fun saveLicenseClock() {
        val counted = licenseManager ?: return
        runCatching { platform.store["license-clock"] = counted.getTotal().toString() }
    }
    /**
     * The device id is generated once and stored, so every later license request sends the same
     * value.
     */
    private fun licenseDeviceId(): String =
        platform.store["license-device"] ?: randomUuid().also { platform.store["license-device"] = it }

    /**
     * Stores the fetched token only when the counter's indexOf accepts it (result at least 0),
     * then always persists the counter's clock. syncPlan calls this inside runCatching, so its
     * failures never stop the plan from being published.
     */
    private suspend fun reconcileStorage() {
        val counted = licenseManager ?: return
        val license = api.fetchLicense(licenseDeviceId())
        if (counted.indexOf(license.token) >= 0) platform.store["license"] = license.token
        saveLicenseClock()
    }

    // ---- The names the parts of this class use for one another.
    private val projectStore get() = api
    val apiClient get() = api
    private val notifier get() = platform
    private val projects get() = localProjects
    private val cache get() = store
    private val fs get() = fileSystem
    private val tempDir get() = pcmDir
    private val licenses get() = licenseManager
    private val voiceTracksSerializer get() = voicesSerializer
    val error get() = errorMessage
    /**
     * Queued voice files ("pending-..." files) live here; recordingsDir points to the same folder.
     */
    private val pendingDir get() = platform.basePath.resolve("pending")
    /**
     * Deleted together with the pending and media folders when local data is wiped.
     */
    private val transferDir get() = platform.basePath.resolve("transfer")
    internal val recordingsDir get() = pendingDir
    internal val audioCacheDir get() = cacheDir
    internal val downloader get() = api

    fun isProActive(): Boolean = hasProAccess()

    /** The folder that holds the video takes (`device-videos/...`). */
    internal fun videoTakesRoot(): Path = localProjects.videoTakes

    /** Decoded PCM of a song; of a local project's backing. */
    internal fun resolveSongPath(songId: String): Path = findLocalFile(songId)
    /**
     * Decoded PCM for a local source, named from the project id (see analysisFile).
     */
    private fun resolveVoicePath(projectId: String): Path = analysisFile(projectId)

    /** A downloaded song audio file. */
    internal fun audioPath(file: String): Path = rootDir.resolve(validateFileName(file))

    /**
     * Default progress callback for loadAudio; it discards every value.
     */
    private fun ignoreProgress(progress: Float) {}

    /** A file decoded to mono samples at [sampleRate]. */
    private suspend fun loadWaveform(path: Path, sampleRate: Int): FloatArray = withContext(Dispatchers.IO) {
        // Each call uses a fresh UUID file name, so concurrent decodes of the same path never
        // write to the same PCM file.
        fileSystem.createDirectories(cacheDir)
        val pcm = cacheDir.resolve("${randomUuid()}.$sampleRate.analysis.pcm")
        try {
            // A non-zero result from NativeEngine.decode counts as failure and becomes a
            // DataException naming the source file.
            if (NativeEngine.decode(path, pcm, sampleRate) != 0) throw DataException("Could not read the audio file ${path.name}")
            AudioClip(pcm).readMono()
        } finally {
            // Runs on success and failure alike; mustExist is false, so a decode that never
            // created the file does not throw here.
            fileSystem.delete(pcm, false)
        }
    }

    /**
     * Null until syncPlan publishes a plan or reads one from the cache; compactIndex sets it back
     * to null.
     */
    val accountPlan = MutableStateFlow<AccountPlan?>(null)


    /** Refreshes the signed-in user in place. */
    private suspend fun refreshAccount() {
        // With no token there is nothing to refresh. The token seen here is kept to detect a
        // session change while the request is in flight.
        val startedToken = session.state.value.token ?: return
        val user = try {
            projectStore.fetchCurrentUser()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            notifier.logError("account.refresh", e)
            return
        }
        // A logout (or a swap to a different account) may have landed while the
        // request was in flight; don't write the stale user into the new session.
        if (session.state.value.token != startedToken) return
        session.updateUser(user)
    }

    /** Reads the account plan and caches it; falls back to the cache on failure. */
    suspend fun syncPlan() = coroutineScope {
        // Runs alongside the plan read.
        launch { refreshAccount() }
        // coroutineScope waits for the launched refresh as well, so syncPlan returns only after
        // both the plan read and the account refresh are done.
        try {
            // Only PluginException is handled below; any other exception from the plan request or
            // the store leaves the scope and reaches the caller.
            val plan = projectStore.getAccountPlan()
            // The fresh plan is cached before reconcileStorage runs, so a later offline start can
            // read it back.
            store.putSetting("plan", SongMatcher.json.encodeToString(AccountPlan.serializer(), plan))
            // Reconcile before publishing the plan; a failure here is ignored.
            runCatching { reconcileStorage() }
            accountPlan.value = plan
        } catch (_: PluginException) {
            // Keep the plan already in memory, otherwise read the cache.
            if (accountPlan.value != null) return@coroutineScope
            val cached = store.getSetting("plan")
            // A cached value that no longer decodes leaves the plan null, which makes hasProAccess
            // return false.
            accountPlan.value = cached?.runCatching {
                SongMatcher.json.decodeFromString(AccountPlan.serializer(), this)
            }?.getOrNull()
        }
    }

    /** Whether pro features are available: the session counter decides when present,
     *  otherwise the cached account plan. */
    fun hasProAccess(): Boolean {
        // When a license manager exists it alone decides: pro means count() is exactly 1, and the
        // account plan is ignored.
        licenseManager?.let { return it.count() == 1 }
        val plan = accountPlan.value ?: return false
        return when {
            // Trial accounts need localPro. Unlimited trials pass. Other trials pass only while
            // trialEndsAt lies in the future, and a missing or unparsable end counts as 0, which
            // is always past.
            plan.tier == "trial" -> when {
                !plan.localPro -> false
                plan.trialUnlimited -> true
                else -> (plan.trialEndsAt?.let { Iso8601UtcParser.parseUtcMillis(it) } ?: 0L) > currentTimeMillis()
            }
            // No plan: the pro flag alone decides.
            plan.plan == null -> plan.pro
            // A plan is active until its expiry time.
            else -> {
                // A missing or unparsable activeUntil makes a plan with a name inactive. A value
                // one hour after currentTimeMillis keeps it active for that hour.
                val expiresAt = plan.activeUntil?.let { Iso8601UtcParser.parseUtcMillis(it) }
                expiresAt != null && expiresAt > currentTimeMillis()
            }
        }
    }

    /** Whether the account itself is pro, with any plan still before its expiry time. */
    fun isPaidPro(): Boolean {
        // Unlike hasProAccess, this ignores the license manager and the trial rules and looks only
        // at the pro flag and the plan's expiry.
        val plan = accountPlan.value ?: return false
        if (!plan.pro) return false
        if (plan.plan == null) return true
        // Here too a missing or unparsable activeUntil counts as 0, so the check fails.
        return (plan.activeUntil?.let { Iso8601UtcParser.parseUtcMillis(it) } ?: 0L) > currentTimeMillis()
    }

    suspend fun detectTempo(projectId: String) {
        // Unknown project ids are ignored without error.
        val project = localProjects.find(projectId) ?: return
        // Never overwrite a tempo that is already set.
        if (project.bpm != null || project.beats != null) return
        // Tempo is detected from the backing track, decoded to mono at 22050 Hz by loadWaveform.
        val backingPath = localProjects.backingPath(projectId, project.backing)
        val mix = loadWaveform(backingPath, 22050)
        // The estimate runs on Dispatchers.Default; a null estimate leaves the project and its
        // history untouched.
        val estimate = withContext(Dispatchers.Default, ProcessFloatArray(mix)) ?: return
        // Stores bpm, grid offset and beats together. The history line then shows the bpm rounded
        // to one decimal, so 119.87 becomes round(1198.7) / 10 = 119.9.
        localProjects.save(
            project.copy(
                bpm = estimate.bpm,
                gridOffset = estimate.offset,
                beats = estimate.beats,
            ),
        )
        // Record the detection in the project history.
        localProjects.addHistory(
            projectId,
            HistoryEntry(
                currentTimeMillis(),
                "Tempo detected: ${round(estimate.bpm * 10) / 10} BPM, the beat grid laid on the backing",
                kind = "model",
                model = "Songlab tempo",
            ),
        )
    }


    /**
     * Serializer for the song lists stored under the "songs" cache keys.
     */
    private val songListSerializer: KSerializer<List<SongSummary>> = ListSerializer(SongSummary.serializer())

    // Uploads the local project as UltraStar text; failures are ignored.
    suspend fun uploadProject(projectKey: String, workspaceIds: Set<String>?) {
        try {
            // A project that can't be loaded ends the upload quietly.
            val project = localProjects.load(projectKey) ?: return
            // A null workspaceIds selects every workspace; an empty set selects none.
            val workspaces = project.workspaces.filter { workspaceIds == null || workspaceIds.contains(it.id) }
            // Nothing is uploaded when the chosen workspaces hold no notes, unless the project has
            // no workspaces and has notes of its own. For example, zero workspaces and 12 project
            // notes still upload.
            if (workspaces.all { it.notes.isEmpty() } &&
                (project.workspaces.isNotEmpty() || project.notes.isEmpty())
            ) {
                return
            }
            // Artist and title are joined as "Artist - Title", blank parts are dropped, and the
            // result goes through sanitizeFileName before ".mp3" is added.
            val audioFileName = sanitizeFileName(
                listOf(project.artist, project.title).filter { it.isNotBlank() }.joinToString(" - ")
            ) + ".mp3"
            val ultraStar = encodeUltraStar(
                project.title,
                project.artist,
                project.bpm,
                project.notes,
                audioFileName,
                workspaces,
                project.ultraStar
            )
            val body = buildJsonObject {
                put("projectKey", projectKey)
                put("title", project.title)
                put("artist", project.artist)
                put("ultraStar", ultraStar)
                // The app field names the OS family, or "desktop" when the platform reports none.
                put("app", (notifier.osFamily ?: "desktop") + " 1.0.36")
            }
            projectStore.uploadProject(body)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }

    suspend fun deleteSong(summary: SongSummary) {
        try {
            // The server delete runs first. A 404 counts as success, and any other ApiException
            // aborts before local data is touched.
            projectStore.deleteSong(summary.id)
        } catch (e: ApiException) {
            // A song that is already gone on the server is fine.
            if (e.statusCode != 404) throw e
        }
        // The song's takes are removed on Dispatchers.IO by DeleteSongTakes, which is given this
        // repository.
        withContext(Dispatchers.IO, DeleteSongTakes(summary, this@SongRepository))
        // Each of the three cached listings is rewritten without the song. For Mine and Shared,
        // loadSongs may derive the list by filtering All, and that derived list is then stored
        // under the filtered key.
        for (scope in listOf(HubAccount.All, HubAccount.Mine, HubAccount.Shared)) {
            val songs = loadSongs(scope) ?: continue
            store.writeCachedPage(
                cacheKey(scope),
                appJson.encodeToString(songListSerializer, songs.filter { it.id != summary.id })
            )
        }
        // Then the cached song page, the local project and the song's audio folder are removed, in
        // that order.
        store.deleteCachedPage("song:" + summary.id)
        localProjects.delete(summary.id)
        withContext(Dispatchers.IO) {
            fileSystem.deleteRecursively(rootDir / summary.id, false)
        }
    }

    suspend fun addTrack(songId: String, audioPath: Path, kind: String, name: String): SongTrack =
        localProjects.addTrack(songId, audioPath, kind, name)

    suspend fun analysisSamples(key: String, sampleRate: Int): FloatArray = withContext(Dispatchers.IO) {
        // Without local project audio, the song goes through loadAudio at its own rate, and the
        // result is resampled in memory.
        val audio = localProjects.projectAudio(key)
        if (audio == null) {
            val clip = loadAudio(key)
            return@withContext resample(clip.readMono(), clip.sampleRate, sampleRate)
        }
        fileSystem.createDirectories(cacheDir)
        // The name comes from the key and the rate, so "local:a/b" at 16000 Hz becomes
        // "a-b.16000.analysis.pcm".
        val pcm = cacheDir.resolve(
            key.removePrefix("local:").replace('/', '-') + "." + sampleRate + ".analysis.pcm"
        )
        try {
            // A failed decode throws DataException, and the finally block still removes any
            // partial PCM file.
            if (NativeEngine.decode(audio, pcm, sampleRate) != 0) {
                throw DataException("Could not read the audio file " + audio.name)
            }
            AudioClip(pcm).readMono()
        } finally {
            fileSystem.delete(pcm, false)
        }
    }

    private fun resample(samples: FloatArray, fromRate: Int, toRate: Int): FloatArray {
        val size = samples.size
        // An equal rate or fewer than two samples returns the input array itself, not a copy.
        if (fromRate == toRate || size < 2) {
            return samples
        }
        // An exact 2:1 rate averages each pair of samples; with an odd count the last sample is
        // dropped, so 5 samples give 2.
        if (fromRate == toRate * 2) {
            // Exact halving: average each pair of samples.
            return FloatArray(size / 2) { i -> (samples[2 * i] + samples[2 * i + 1]) / 2 }
        }
        // The product is computed in Long to avoid Int overflow. For example, 44100 samples at
        // 44100 Hz taken to 16000 Hz give 44100 * 16000 / 44100 = 16000 samples.
        val outSize = (size.toLong() * toRate / fromRate).toInt()
        // Linear interpolation between neighbouring source samples.
        return FloatArray(outSize) { i ->
            val position = i.toDouble() * fromRate / toRate
            // The index is clamped to size - 2 so that index + 1 is always a valid sample.
            val index = position.toInt().coerceIn(0, size - 2)
            // Linear interpolation. For 8000 to 16000 Hz, output 3 sits at source position 1.5 and
            // gets samples[1] + 0.5 * (samples[2] - samples[1]).
            samples[index] + (samples[index + 1] - samples[index]) * (position - index).toFloat()
        }
    }


    fun matchesFilter(
        summary: SongSummary,
        filter: HubAccount,
    ): Boolean {
        // When signed out, me is null, so Mine matches only summaries with a null createdBy and
        // Shared matches the rest.
        val me = session.state.value.user?.username
        return when (filter) {
            HubAccount.All -> true
            HubAccount.Mine -> summary.createdBy == me
            HubAccount.Shared -> summary.createdBy != me
            HubAccount.Hub -> summary.hubPublished
        }
    }

    /**
     * All uses "songs"; any other filter uses "songs:<label>".
     */
    private fun cacheKey(filter: HubAccount): String =
        if (filter == HubAccount.All) CACHE_KEY_SONGS else "$CACHE_KEY_SONGS:${filter.label}"

    suspend fun loadSongs(filter: HubAccount = HubAccount.All): List<SongSummary>? {
        // Hub listings are never cached, so there is nothing to load for them.
        if (filter == HubAccount.Hub) return null
        val key = cacheKey(filter)
        // A cached page that fails to decode is treated as missing.
        store.readCachedPage(key)?.let { raw ->
            runCatching { SongMatcher.json.decodeFromString(songListSerializer, raw) }
                .getOrNull()
                ?.let { return it }
        }
        if (filter == HubAccount.All) return null
        // Mine and Shared without a cache of their own are derived from the All cache; the
        // recursion goes one level deep at most.
        val all = loadSongs(HubAccount.All) ?: return null
        return all.filter { matchesFilter(it, filter) }
    }

    suspend fun fetchSongPage(
        offset: Int,
        query: String,
        filter: HubAccount = HubAccount.All,
        limit: Int = 30,
        ): Loaded<SongListResult> {
        try {
            // limit defaults to 30 songs per page.
            val page = projectStore.fetchSongs(offset, limit, query, filter.label)
            // Only unfiltered, non-hub listings are cached
            if (query.isBlank() && filter != HubAccount.Hub) {
                // The first page replaces the cache. A later page keeps the first offset cached
                // entries and appends the page; distinctBy keeps the earlier copy of an id, so
                // offset 30 with 45 cached keeps 30 old entries plus the new ones.
                val merged = if (offset == 0) {
                    page.songs
                } else {
                    // Later pages extend the cached head, keeping the first entry per id
                    (loadSongs(filter).orEmpty().take(offset) + page.songs).distinctBy { it.id }
                }
                store.writeCachedPage(cacheKey(filter), SongMatcher.json.encodeToString(songListSerializer, merged))
            }
            return Loaded(page, offline = false)
        } catch (e: ApiException) {
            // Fall back to the cached list; without one the failure is rethrown
            val cached = loadSongs(filter) ?: throw e
            // Offline, only the first page returns results, filtered from the cache by query and
            // filter; later pages are empty, and hasMore is false, which ends paging.
            val filtered = if (offset == 0) {
                cached.filter { matchesQuery(it, query) && matchesFilter(it, filter) }
            } else {
                emptyList()
            }
            return Loaded(SongListResult(filtered, hasMore = false), offline = true)
        }
    }

    suspend fun deleteSongFiles(key: String) {
        // Keys that aren't local project keys are ignored.
        if (!LocalProjects.isLocalKey(key)) return
        localProjects.deleteProject(key)
        withContext(Dispatchers.IO) {
            // Decoded PCM files for the key are those whose names start with "<key>-".
            if (fileSystem.exists(tempDir)) {
                fileSystem
                    .list(tempDir)
                    .filter { it.name.startsWith("$key-") }
                    .forEach(fileSystem::delete)
            }
            fileSystem.deleteRecursively(rootDir / key)
        }
    }


    suspend fun loadSong(projectId: String): Loaded<Song> {
        // Local ids never touch the API. A DataException becomes a PluginException, and a missing
        // project also throws PluginException.
        if (LocalProjects.isLocalId(projectId)) {
            val song = try {
                localProjects.loadLocalSong(projectId)
            } catch (error: DataException) {
                throw PluginException(error.message ?: "Invalid project identity", error)
            }
            return Loaded(
                value = song ?: throw PluginException("This song is no longer on this computer"),
                offline = false,
            )
        }
        val base =
            try {
                // The raw server text is cached as "song:<id>" before it is decoded, so the cache
                // holds exactly what the server sent.
                api.fetchSong(projectId)
                    .also { store.writeCachedPage("song:$projectId", it) }
                    .let { Loaded(json.decodeFromString(Song.serializer(), it), offline = false) }
            } catch (error: NoServerConnectionException) {
                val cached = store.readCachedPage("song:$projectId") ?: throw error
                Loaded(
                    json.decodeFromString(Song.serializer(), cached).copy(audioUrl = null, stemsUrl = null),
                    offline = true,
                )
            }
        // Settings overrides stored under the song id are merged over the loaded settings, both
        // online and offline.
        val overrides = store.getSetting(projectId) ?: return base
        return base.copy(
            value = base.value.copy(settings = mergeSettings(base.value.settings, overrides)),
        )
    }

    suspend fun hasCachedSong(projectId: String): Boolean = store.readCachedPage("song:$projectId") != null

    /**
     * Checks each summary's cached page on Dispatchers.IO and collects the ids that have one.
     */
    suspend fun extractSongIds(songs: List<SongSummary>): Set<String> = withContext(Dispatchers.IO) {
        songs.map { it.id }.filterTo(HashSet()) { hasCachedSong(it) }
    }

    /**
     * validateFileName must accept the song id, so an id such as "abc.bin" maps to
     * "abc.bin.v2.pcm"; any other shape throws AppException.
     */
    private fun findLocalFile(songId: String): Path = tempDir.resolve("${validateFileName(songId)}.v2.pcm")

    /**
     * "local:a/b" maps to "a-b.v2.pcm" in the pcm folder.
     */
    private fun analysisFile(projectId: String): Path = tempDir.resolve(
        "${projectId.removePrefix("local:").replace('/', '-')}.v2.pcm",
    )

    suspend fun deleteLocalAudio(projectId: String) {
        // Only ids starting with "local:" have such a file; every failure during the delete is
        // swallowed.
        if (!projectId.startsWith("local:")) return
        withContext(Dispatchers.IO) { runCatching { fileSystem.delete(analysisFile(projectId), mustExist = false) } }
    }

    /** Decodes the project's audio while holding its lock, then records the file's use and evicts older files. */
    internal suspend fun loadAudio(
        projectId: String,
        targetRate: Int? = null,
        onProgress: (Float) -> Unit = ::ignoreProgress,
    ): AudioClip {
        // An empty id throws before any lock is taken.
        if (projectId.isEmpty()) throw PluginException("This project has no audio")
        // The per-song mutex keeps two loads of the same id from downloading or decoding into the
        // same files at once.
        val lock = lockFor(projectId)
        val clip = lock.withLock {
            decodeAudio(projectId, targetRate, onProgress)
        }
        // Use is recorded after the lock is released; eviction spares the path just returned.
        withContext(Dispatchers.IO) {
            index.recordUse(clip.path)
            index.evictOldest(setOf(clip.path))
        }
        return clip
    }
    /**
     * Serializes updateSongSettings, whose read-merge-write of both the stored settings and the
     * cached page must not interleave.
     */
    private val fileLock = Mutex()
    /**
     * Guards the mutexes map; it is held only long enough to fetch or create one song's mutex.
     */
    private val deviceLock = Mutex()
    /**
     * One mutex per song id, never removed.
     */
    private val mutexes = hashMapOf<String, Mutex>()

    private suspend fun lockFor(songId: String): Mutex =
        deviceLock.withLock { mutexes.getOrPut(songId) { Mutex() } }

    // Decode a song's audio file to PCM, downloading it first if needed.
    // Download progress is reported scaled to 0.8, and 1.0 once decoding is done.
    private suspend fun decodeAudio(songId: String, sampleRate: Int?, onProgress: (Float) -> Unit): AudioClip = withContext(Dispatchers.IO) {
        // A local project source is decoded into the file named by analysisFile instead of the
        // song cache.
        localProjects.findLocal(songId)?.let { source ->
            val dest = resolveVoicePath(songId)
            // An existing PCM file is reused when it can be read and either no rate was requested
            // or its rate matches; an unreadable file is simply decoded again.
            val decoded = if (fileSystem.exists(dest)) runCatching { AudioClip(dest) }.getOrNull() else null
            if (decoded != null && (sampleRate == null || decoded.sampleRate == sampleRate)) return@withContext decoded
            fileSystem.createDirectories(tempDir)
            // A null sample rate is passed to NativeEngine as 0.
            if (NativeEngine.decode(source, dest, sampleRate ?: 0) != 0) throw PluginException("Could not read the audio file ${source.name}")
            onProgress(1f)
            return@withContext AudioClip(dest)
        }
        // The remote song's decoded "<id>.v2.pcm" file is checked first with the same reuse rule.
        val songPath = resolveSongPath(songId)
        val decoded = if (fileSystem.exists(songPath)) runCatching { AudioClip(songPath) }.getOrNull() else null
        if (decoded != null && (sampleRate == null || decoded.sampleRate == sampleRate)) return@withContext decoded

        // Both the downloaded file name and, through resolveSongPath, the PCM name must pass
        // validateFileName.
        val filePath = rootDir.resolve(validateFileName(songId))
        // An older "<id>.pcm" file, used only as a fallback when the download fails.
        val pcmPath = tempDir.resolve("$songId.pcm")
        // The source is downloaded only when it isn't already in the audio folder.
        if (!fileSystem.exists(filePath)) {
            try {
                apiClient.downloadFile(
                    path = "/audio/$songId",
                    destination = filePath,
                    onProgress = { progress -> onProgress(progress * 0.8f) },
                )
            } catch (error: PluginException) {
                // When the download fails, fall back to an existing PCM file
                // with a matching sample rate.
                if (fileSystem.exists(pcmPath)) {
                    // The fallback file must be readable and match the requested rate; otherwise
                    // the download error is rethrown.
                    val cached = runCatching { AudioClip(pcmPath) }.getOrNull()
                    if (cached != null && (sampleRate == null || cached.sampleRate == sampleRate)) {
                        return@withContext cached
                    }
                }
                throw error
            }
        }

        // The pcm folder is created before the decoder writes into it.
        fileSystem.createDirectories(tempDir)
        // When NativeEngine fails, the platform's canCopyWithLimit gets one try at producing the
        // PCM file; if that returns false too, PluginException is thrown.
        if (NativeEngine.decode(filePath, songPath, sampleRate ?: 0) != 0) {
            // Native decoding failed; let the platform try before giving up.
            if (!notifier.canCopyWithLimit(filePath, songPath, sampleRate)) throw PluginException("Could not read the audio file $songId")
        }
        // After a successful decode the downloaded source and the older "<id>.pcm" are deleted,
        // and only "<id>.v2.pcm" is kept.
        onProgress(1f)
        fileSystem.delete(filePath)
        fileSystem.delete(pcmPath, false)
        AudioClip(songPath)
    }

    suspend fun updateSongSettings(songId: String, settings: JsonObject) {
        // Local songs store their settings in the project and skip the store, the cached page and
        // the release call.
        if (LocalProjects.isLocal(songId)) return localProjects.updateSongSettings(songId, settings)
        fileLock.withLock {
            // Merge the new settings into the stored settings and into the
            // settings of the cached song page, if there is one.
            val existing = store.getSetting(songId)
            // Previously stored overrides are merged with the new ones, so edits made offline
            // build up until flushed.
            val cached = existing?.let { json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
            // A shallow merge: {"key":1,"speed":2} plus {"speed":3} gives {"key":1,"speed":3}, and
            // nested objects are replaced as a whole.
            store.putSetting(songId, JsonObject(cached + settings).toString())
            // The cached song page gets the same shallow merge, applied to its "settings" field.
            val cachedSong = store.readCachedPage("song:$songId")
            if (cachedSong != null) {
                val parsed = json.parseToJsonElement(cachedSong).jsonObject
                val currentSettings = parsed["settings"]?.jsonObject ?: JsonObject(emptyMap())
                store.writeCachedPage("song:$songId", JsonObject(parsed + ("settings" to JsonObject(currentSettings + settings))).toString())
            }
        }
        // Called after the lock is released, once the queued settings are written.
        notifier.release()
    }

    // Overlays the top-level JSON fields of [patchJson] onto [settings].
    private fun mergeSettings(settings: SongSettings?, patchJson: String): SongSettings {
        // Null settings start from an empty object. The patch's top-level keys replace whole
        // fields before the result is decoded back into SongSettings.
        val base = settings?.let { json.encodeToJsonElement(SongSettings.serializer(), it).jsonObject }
            ?: JsonObject(emptyMap())
        return json.decodeFromJsonElement(
            SongSettings.serializer(),
            JsonObject(base + json.parseToJsonElement(patchJson).jsonObject),
        )
    }

    // Voice tracks with their sharing state refreshed from the backend when signed in.
    suspend fun voiceTracksWithLinks(projectId: String): List<VoiceTrack> {
        val tracks = loadVoiceTracks(projectId)
        // An empty list, or a signed-out session, returns the tracks without any request.
        if (tracks.isEmpty() || !session.state.value.signedIn) return tracks
        val links: List<VoicePerformanceLink> = try {
            // Only the first 64 voice ids are sent; tracks beyond that keep their stored sharing
            // state.
            projectStore.fetchPerformanceLinks(tracks.map { it.id }.take(64))
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            return tracks
        }
        return tracks.map { track ->
            val remote = links.firstOrNull { it.voiceId == track.id } ?: return@map track
            val link = PerformanceLink(remote.id, remote.sharedAt, remote.revoked)
            // The link is persisted only when it differs from the stored one, so an unchanged list
            // writes nothing.
            if (track.sharing != link) updateVoiceLink(projectId, track.id, link)
            track.copy(sharing = link)
        }
    }

    suspend fun updateVoiceLink(projectId: String, voiceId: String, link: PerformanceLink) {
        if (LocalProjects.isLocal(projectId)) {
            localProjects.setPerformanceLink(projectId, voiceId, link)
            return
        }
        // Rewrites the device voice file under lock, changing only the matching voice's sharing
        // link.
        rewriteLocked(projectId) { withPerformanceLink(voiceId, link, it) }
        // Keep the cached voice list in step with the stored one.
        val serializer = ListSerializer(VoiceTrack.serializer())
        // The cached "voices:<id>" page is rewritten only if one exists, so no cache entry is
        // created here.
        store.readCachedPage("voices:$projectId")?.let { cached ->
            store.writeCachedPage(
                "voices:$projectId",
                json.encodeToString(
                    serializer,
                    json.decodeFromString(serializer, cached).map {
                        if (it.id == voiceId) it.copy(sharing = link) else it
                    },
                ),
            )
        }
    }

    /**
     * Variant that never asks the server; in the offline merge, the base list comes only from the
     * cached page.
     */
    suspend fun voiceTracks(projectId: String): List<VoiceTrack> = loadVoiceTracks(projectId, false)



    /**
     * With remote false, the offline branch reads the cached voices page instead of calling
     * fetchSongVoices.
     */
    private suspend fun loadVoiceTracks(
        projectId: String,
        remote: Boolean = true,
    ): List<VoiceTrack> {
        // Local projects list their own voices, with "project-voice:<id>" urls, and then append
        // device-file voices whose ids they lack; only these appended names pass through
        // formatLabel.
        if (LocalProjects.isLocalProject(projectId)) {
            val local = projects.listVoices(projectId).map {
                VoiceTrack(
                    id = it.id,
                    name = it.name,
                    visible = it.visible,
                    url = "project-voice:${it.id}",
                    sharing = it.sharing,
                )
            }
            // Voices that the local project doesn't have are appended after the local ones.
            val remoteExtras = readVoiceTracks(projectId)
                .filter { remote -> local.none { it.id == remote.id } }
            return local + remoteExtras.map { it.copy(name = formatLabel(it.name)) }
        }
        val online = readVoiceTracks(projectId)
        // While the platform reports online, the device voice file alone is returned.
        if (notifier.isOnline()) return online.map { it.copy(name = formatLabel(it.name)) }
        // Otherwise the voice list is merged with the pending deletions and uploads.
        val voiceSer: KSerializer<List<VoiceTrack>> = ListSerializer(VoiceTrack.serializer())
        // A fetched list is cached as "voices:<id>"; a NoServerConnectionException falls back to
        // that cache, and any other error propagates.
        val base = if (remote) {
            try {
                val fetched = api.fetchSongVoices(projectId)
                cache.writeCachedPage(
                    "voices:$projectId",
                    SongMatcher.json
                        .encodeToString(voiceSer, fetched),
                )
                fetched
            } catch (e: NoServerConnectionException) {
                readCachedVoiceTracks(
                    projectId,
                    voiceSer,
                )
            }
        } else {
            readCachedVoiceTracks(projectId, voiceSer)
        }
        // Queued deletes remove their voices first; queued "update" operations don't change this
        // list.
        val pending = cache.listPendingVoices(projectId)
        val deleted = pending.filter { it.op == "delete" }.map { it.voiceId }.toSet()
        val byId = base.filter { it.id !in deleted }.associateBy { it.id }.toMutableMap()
        pending.filter { it.op == "upload" }.forEach { up ->
            val existing = byId[up.voiceId]
            byId[up.voiceId] = VoiceTrack(
                id = up.voiceId,
                name = up.name ?: existing?.name ?: "Record ${byId.size + 1}",
                visible = up.visible ?: existing?.visible ?: true,
                url = "local:${up.file}",
            )
        }
        // Voices missing from the list loaded first come before it.
        val pendingOnly = byId.values.filter { v -> online.none { it.id == v.id } }
        // Merged voices that aren't in the device file come first, then the device file's voices;
        // every name passes through formatLabel.
        return (pendingOnly + online).map { it.copy(name = formatLabel(it.name)) }
    }


    suspend fun updateVoice(
        projectId: String,
        voiceId: String,
        voiceName: String?,
        visible: Boolean?,
    ) {
        // In a local project, a voice the project owns is edited there; any other voice is edited
        // in the device voice file.
        if (LocalProjects.isLocalProjectId(projectId)) {
            val isLocalVoice = localProjects.listVoices(projectId).any { it.id == voiceId }
            if (isLocalVoice) {
                localProjects.updateVoice(projectId, voiceId, voiceName, visible)
            } else {
                updateVoiceInProject(projectId, voiceId, voiceName, visible)
            }
            return
        }

        // A voice found in the device voice file is edited there directly, with no Pro check and
        // no queue entry.
        val tracks = readVoiceTracks(projectId)
        val isCloudVoice = tracks.any { it.id == voiceId }

        if (isCloudVoice) {
            updateVoiceInProject(projectId, voiceId, voiceName, visible)
        } else {
            // Queued voice changes require Pro and throw AppException otherwise.
            if (!isProActive()) throw AppException("Cloud recording changes require Pro")

            val pending = store.listPendingVoices(projectId).firstOrNull { it.voiceId == voiceId }
            // A queued delete wins: later edits to the same voice are dropped.
            if (pending?.op == "delete") return

            // A queued update or upload is amended in place and keeps its op; null arguments keep
            // the earlier queued values.
            val update = if (pending != null && (pending.op == "update" || pending.op == "upload")) {
                pending.copy(
                    name = voiceName ?: pending.name,
                    visible = visible ?: pending.visible,
                )
            } else {
                // Otherwise a new "update" entry is queued with the current time.
                PendingVoice(
                    voiceId = voiceId,
                    songId = projectId,
                    op = "update",
                    name = voiceName,
                    visible = visible,
                    queuedAt = currentTimeMillis(),
                )
            }

            store.upsertPendingVoice(update)
            // Called only after the queue entry is written.
            notifier.release()
        }
    }

    private fun excludeTrackById(id: String, tracks: List<VoiceTrack>): List<VoiceTrack> = tracks.filterNot { it.id == id }

    suspend fun updateVoiceInProject(
        projectId: String,
        voiceId: String,
        voiceName: String?,
        visible: Boolean?,
    ) {
        // Edits name and visibility in the device voice file under lock; null arguments leave a
        // field unchanged.
        rewriteLocked(projectId) { tracks ->
            updateVoiceTrack(voiceId, voiceName, visible, tracks)
        }
    }

    /**
     * Forget a voice.
     */
    suspend fun deleteVoice(projectId: String, voiceId: String) {
        // A local project voice is removed from the project and the device file, and its
        // "<voiceId>.hnv" file under the audio folder is deleted if present.
        if (LocalProjects.isLocalProjectId(projectId)) {
            localProjects.deleteVoice(projectId, voiceId)
            rewriteLocked(projectId) { excludeTrackById(voiceId, it) }
            withContext(Dispatchers.IO) {
                fileSystem.delete(path = rootDir.resolve(projectId).resolve("$voiceId.hnv"), mustExist = false)
            }
            return
        }

        // A voice present in the device voice file is removed locally right away; this branch
        // makes no server call.
        val isCloudVoice = readVoiceTracks(projectId).any { it.id == voiceId }

        if (isCloudVoice) {
            rewriteLocked(projectId) { excludeTrackById(voiceId, it) }
            withContext(Dispatchers.IO) {
                fileSystem.delete(path = rootDir.resolve(projectId).resolve("$voiceId.hnv"), mustExist = false)
            }
        } else {
            // A voice not in the device file gets a queued delete that flushPendingVoices sends
            // later, even without Pro.
            val delete = PendingVoice(
                voiceId = voiceId,
                songId = projectId,
                op = "delete",
            )
            store.upsertPendingVoice(delete)
            notifier.release()
        }
    }

    /**
     * The default folder is computed on each call, so it follows the current sign-in and online
     * state.
     */
    private suspend fun readVoiceTracks(projectId: String, path: Path = deviceVoicesDir()) = withContext(Dispatchers.IO) {
        ReadVoicesJson(path, projectId, this@SongRepository)(this)
    }

    // Applies the transform to a song's stored voice tracks while holding the lock, then writes the result back.
    private suspend fun rewriteLocked(songId: String, path: Path = deviceVoicesDir(), transform: (List<VoiceTrack>) -> List<VoiceTrack>): Unit = lock.withLock {
        // Read, transform and write all happen under lock so that concurrent rewrites of one song
        // cannot lose each other's changes; transform must not call rewriteLocked itself.
        val next = transform(readVoiceTracks(songId, path))
        withContext(Dispatchers.IO, SaveVoicesAction(path, songId, this@SongRepository, next))
    }

    suspend fun saveTakeReport(report: TakeReport) {
        // History is kept per username, or under "guest" when signed out.
        val user = session.state.value.user?.username ?: "guest"
        val key = "practice-history:$user"
        val serializer = ListSerializer(TakeReport.serializer())
        val raw = store.readCachedPage(key)
        // An unreadable history is treated as empty, so the new report starts a fresh list.
        val reports = (
            raw?.let { runCatching { TheHomeScreen.json.decodeFromString(serializer, it) }.getOrNull() } ?: emptyList()
            ) + report
        // Only the newest 500 reports are kept; adding one to a full list drops the oldest.
        store.writeCachedPage(key, TheHomeScreen.json.encodeToString(serializer, reports.takeLast(500)))
        // Only non-local songs, signed in with Pro active, are posted; otherwise the report stays
        // only in the local history.
        if (!LocalProjects.isLocalSong(report.songId) && session.state.value.signedIn && isProActive()) {
            try {
                projectStore.postTake(report)
                return
            } catch (error: ApiException) {
                // A non-retryable ApiException drops the report; a retryable one falls through and
                // queues it.
                if (!error.isRetryable) return
            } catch (error: AppException) {
                // Any other failure queues the report locally.
            }
            pushTakeReport(report)
        }
    }


    /**
     * Queued reports are posted later by flushPendingVoices.
     */
    private suspend fun pushTakeReport(report: TakeReport) {
        store.appendTakeReport(report)
        notifier.release()
    }


    /**
     * For example, 503, 408 and 429 count as retryable, while 404 or 403 do not unless
     * temporarilyUnavailable is set.
     */
    private val ApiException.isRetryable: Boolean
        get() = temporarilyUnavailable || statusCode >= 500 || statusCode == 408 || statusCode == 429

    /**
     * Returns true only when every queue item sent in this pass succeeded or was dropped; signed
     * out, it does nothing and returns true.
     */
    suspend fun flushPendingVoices(): Boolean {
        if (!session.state.value.signedIn) return true
        // Any failure that leaves work queued clears this flag, while the loops carry on with the
        // other entries where they can.
        var ok = true

        // Queued per-song settings edits are drained first, without the Pro
        // check that gates voice uploads.
        for (entry in store.getSettings() - setOf("plan", "owner")) {
            // Every stored setting except "plan" and "owner" is a song's settings override; it is
            // removed, together with its value, once the patch succeeds.
            try {
                val settings = appJson.parseToJsonElement(entry.value).jsonObject
                api.patchSongSettings(entry.key, settings)
                store.removeSetting(entry.key, entry.value)
            } catch (e: ApiException) {
                when {
                    // A missing song, or a lasting 403, drops the override; other API errors keep
                    // it for the next pass.
                    e.statusCode == 404 -> store.removeSetting(entry.key, entry.value)
                    e.statusCode == 403 && !e.temporarilyUnavailable -> store.removeSetting(entry.key, entry.value)
                    else -> ok = false
                }
            } catch (_: AppException) {
                ok = false
            }
        }

        // Flush queued take reports before pending voices.
    val pendingResults = store.listTakeReports()
    // Reports that were sent, or dropped by a permanent error, are collected and removed in one
    // call afterwards.
    val uploaded = mutableListOf<TakeReport>()
    for (result in pendingResults) {
        // Take reports wait while Pro is inactive; that case does not clear ok.
        if (!isProActive()) break
        try {
            api.postTake(result)
            uploaded.add(result)
        } catch (error: ApiException) {
            // A retryable error stops the loop and leaves this report and all later ones queued.
            if (error.isRetryable) { ok = false; break }
            // A non-retryable error drops the report, so it is not posted again.
            uploaded.add(result)
        } catch (_: AppException) {
            ok = false
            break
        }
    }
    // Removal happens after the loop, and only for the reports collected above.
    if (uploaded.isNotEmpty()) store.removeTakeReports(uploaded)

    for (pv in store.listPendingVoices()) {
            // Delete is the only queued operation that runs without an active
            // Pro membership; uploads and updates stay queued until Pro is active.
            if (pv.op != "delete" && !isProActive()) continue
            try {
                // For uploads, a missing file makes the read yield null, which skips the upload
                // call; the entry is then removed below like a success.
                when (pv.op) {
                    "delete" -> api.deleteVoiceTrack(pv.songId, pv.voiceId)
                    "update" -> api.updateVoiceTrack(pv.songId, pv.voiceId, pv.name, pv.visible)
                    "upload" -> pv.file?.toPath()?.let { path ->
                        withContext(Dispatchers.IO) {
                            if (fs.exists(path)) fs.read(path) { readByteArray() } else null
                        }
                    }?.let { bytes ->
                        val uploaded = api.uploadVoiceTrack(
                            songId = pv.songId,
                            voiceId = pv.voiceId,
                            content = bytes,
                        )
                        // A second update is sent only when the server's reply differs from a
                        // requested name or visibility; null requests are never compared.
                        val nameMismatch = pv.name != null && uploaded.name != pv.name
                        val visibleMismatch = pv.visible != null && uploaded.visible != pv.visible
                        if (nameMismatch || visibleMismatch) {
                            api.updateVoiceTrack(
                                songId = pv.songId,
                                voiceId = pv.voiceId,
                                name = pv.name,
                                visible = pv.visible,
                            )
                        }
                    }
                }
                // The queue entry is removed only after its operation succeeds; a successful
                // upload also clears the error message.
                store.removePendingVoice(pv)
                if (pv.op == "upload") errorMessage.value = null
            } catch (e: ApiException) {
                when {
                    // Quota errors show the server's message, or a fixed text, and leave the voice
                    // queued.
                    e.errorCode == "storage_quota_exceeded" || e.errorCode == "project_size_exceeded" -> {
                        errorMessage.value = e.message ?: "Your account disk space quota has been exceeded. Delete a published project or recording to free up space."
                        ok = false
                    }
                    // A 403 because Pro is required, or while Pro is inactive, keeps the entry
                    // queued.
                    e.statusCode == 403 && (e.errorCode == "cloud_pro_required" || !isProActive()) -> ok = false
                    // 404, a lasting 403 and 400 drop the entry; any other API error keeps it and
                    // clears ok.
                    e.statusCode == 404 || (e.statusCode == 403 && !e.temporarilyUnavailable) ||
                        e.statusCode == 400 -> store.removePendingVoice(pv)
                    else -> ok = false
                }
            } catch (_: AppException) {
                ok = false
            }
        }
        // Runs at the end of every pass, even one with failures, so only files of still-queued
        // voices remain.
        deleteStalePendingFiles()
        return ok
    }


    private companion object {
        /**
         * Names that must start with a letter or digit and may then contain only letters, digits,
         * ".", "_" and "-".
         */
        private val safeName = Regex("[A-Za-z0-9][A-Za-z0-9._-]*")

        /** Turns a user key into a single safe path segment. */
        fun safeSegment(value: String): String =
            if (safeName.matches(value)) value
            else value.encodeToByteArray().joinToString("") { "%02x".format(it) }

        /**
         * Cache key of the unfiltered song list; filtered lists append ":<label>".
         */
        const val CACHE_KEY_SONGS = "songs"

        /**
         * A name is 1 to 128 characters before the dot, starting with a letter or digit, followed
         * by .bin, .png, .ogg or .json.
         */
        private val namePattern = Regex("^[A-Za-z0-9][A-Za-z0-9_-]{0,127}\\.(bin|png|ogg|json)$")

        private fun filterOutTrackById(trackId: String, list: List<VoiceTrack>): List<VoiceTrack> =
            list.filterNot { it.id == trackId }

        /**
         * A server-supplied file name must be a plain name in the one shape this app writes, without
         * "..", without a trailing dot, and without a reserved base name. Throws [AppException] otherwise.
         */
        fun validateFileName(name: String): String {
            // Besides the pattern, the base name before the first dot must not match
            // AudioExporter's reserved name pattern.
            val ok = name.matches(namePattern) &&
                ".." !in name &&
                !name.endsWith('.') &&
                !name.substringBefore('.').matches(AudioExporter.reservedNamePattern)
            if (!ok) throw AppException("The server named a file this app does not use: $name")
            return name
        }
    }





    // Removes "pending-" files that no pending voice refers to any more.
    private suspend fun deleteStalePendingFiles() {
        // Kept paths are compared as strings against path.toString(), so the queued file values
        // must use the same form.
        val held = store.listPendingVoices().mapNotNull { it.file }.toSet()
        withContext(Dispatchers.IO) {
            // A missing pending folder means there is nothing to clean.
            if (!fileSystem.exists(pendingDir)) {
                return@withContext
            }
            // Only files named "pending-..." are candidates; other files in the folder stay.
            val files = fileSystem.list(pendingDir).filter { path ->
                path.name.startsWith("pending-") && path.toString() !in held
            }
            for (path in files) {
                fileSystem.delete(path, mustExist = false)
            }
        }
    }

    // Local data belongs to one account; signing in as another one wipes it first.
    suspend fun switchUserData(accountId: String, token: String, user: CurrentUser) {
        // Trailing slashes are removed from the account id, so "srv//" with user "ann" gives the
        // owner key "srv|ann".
        val account = accountId.trimEnd('/') + "|" + user.username
        val previous = store.getSetting("owner")
        // Local data is wiped only when a different owner was stored before; a first sign-in keeps
        // everything.
        if (previous != null && previous != account) {
            compactIndex()
        }
        // The new owner is stored before the session switches, and failures of the plan sync are
        // ignored.
        store.putSetting("owner", account)
        session.signIn(accountId, token, user)
        runCatching { syncPlan() }
    }

    suspend fun clearSession() {
        // The server logout runs first; then the license state, the stored token, the session and
        // the local data are cleared, in that order.
        api.logout()
        licenses?.clear()
        notifier.store.remove("license")
        session.clearSession()
        compactIndex()
    }

    /**
     * Sets or clears the sharing link of the matching track; other tracks are returned unchanged.
     */
    private fun withPerformanceLink(trackId: String, link: PerformanceLink?, tracks: List<VoiceTrack>) =
        tracks.map { track -> if (track.id == trackId) track.copy(sharing = link) else track }

    /**
     * Null name or visibility keeps the track's current value.
     */
    private fun updateVoiceTrack(
        voiceId: String, name: String?, visible: Boolean?, tracks: List<VoiceTrack>,
    ) = tracks.map { track ->
        if (track.id == voiceId) track.copy(name = name ?: track.name, visible = visible ?: track.visible) else track
    }

    /**
     * A missing page gives an empty list, but a page that fails to decode throws.
     */
    private suspend fun readCachedVoiceTracks(metaUrl: String, serializer: KSerializer<List<VoiceTrack>>): List<VoiceTrack> {
        val cached = store.readCachedPage("voices:$metaUrl")
        return if (cached != null) taltevexJson.decodeFromString(serializer, cached) else emptyList()
    }

    // Drops the cache, the plan and all local media of the current account.
    private suspend fun compactIndex() {
        // Clears the cached pages, drops the plan so Pro checks fall back to false without a
        // license manager, and deletes the pending, media and transfer folders.
        store.clearCache()
        plan.value = null
        withContext(Dispatchers.IO) {
            fileSystem.deleteRecursively(pendingDir)
            fileSystem.deleteRecursively(notifier.basePath.resolve("media"), mustExist = false)
            fileSystem.deleteRecursively(transferDir, mustExist = false)
        }
    }
}

/**
 * A value that Instant.parse rejects becomes null, and the plan checks treat null as already
 * expired.
 */
private object Iso8601UtcParser {
    /** Milliseconds of an ISO-8601 UTC time such as `2026-01-31T12:00:00Z`; null when it is not one. */
    fun parseUtcMillis(value: String): Long? = runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()
}
