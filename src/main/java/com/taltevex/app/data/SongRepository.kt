package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.UuidUtil
import com.taltevex.app.model.AccountPlan
import com.taltevex.app.model.SongSummary
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okio.FileSystem
import okio.Path
import java.util.HashMap

/** Song repository over the local projects, the local store and the API client. */
class SongRepository(
    private val platform: Platform,
    private val store: LocalStore,
    private val session: SessionStore,
    val api: ApiClient,
    projects: LocalProjects? = null,
) {
    private val fileSystem = FileSystem.SYSTEM
    private val rootDir = platform.basePath().resolve("audio")
    private val pcmDir = platform.basePath().resolve("pcm")
    private val cacheDir = platform.basePath().resolve("voices")
    private val mediaSyncer = ProjectCertificateManager(platform, api, session)
    /** Local projects; built from the platform's directory when none is supplied. */
    private val localProjects = projects ?: LocalProjects(
        platform.rootDir(),
        platform.cipher() ?: mediaSyncer.signer(),
    )
    private val index = UsageStore(pcmDir)
    private val lock = Mutex()
    val errorMessage = MutableStateFlow<String?>(null)
    private val songMutexes = HashMap<String, Mutex>()
    private val mediaMutexes = HashMap<String, Mutex>()

    /** License state, restored from the platform store when the platform provides one. */
    private val licenseManager = platform.repository()?.also { counted ->
        platform.store()["license-clock"]?.toLongOrNull()?.let(counted::setTotal)
        platform.store()["license"]?.let(counted::indexOf)
    }
    private val notices = MutableSharedFlow<String>(extraBufferCapacity = 1)
    private val summaryLock = Mutex()
    private val summaryListSerializer: KSerializer<List<SongSummary>> = ListSerializer(SongSummary.serializer())
    private val voiceLock = Mutex()
    private val voiceTrackListSerializer: KSerializer<List<VoiceTrack>> = ListSerializer(VoiceTrack.serializer())
    private val syncLock = Mutex()

    private companion object {
        // The first character cannot be a dot, which rules out "." and "..".
        private val safeName = Regex("[A-Za-z0-9][A-Za-z0-9._-]*")

        /** Turns a user key into a single safe path segment. */
        fun safeSegment(value: String): String =
            if (safeName.matches(value)) value
            else value.encodeToByteArray().joinToString("") { "%02x".format(it) }
    }

    /** Device voice folder; a per-user subfolder unless the platform reports online. */
    private fun deviceVoicesDir(): Path =
        if (platform.isOnline()) {
            platform.basePath().resolve("device-voices")
        } else {
            // Falls back from id to username, then to "unsigned", so a signed-out user still gets
            // one fixed folder.
            val owner = session.state.value.user?.let { it.id ?: it.username } ?: "unsigned"
            platform.basePath().resolve("device-voices").resolve(safeSegment(owner))
        }

    fun isOfflineMode(): Boolean = platform.isOnline() || !isProActive()
    /** The local project store. */
    fun localProjects(): LocalProjects = localProjects
    /** Refreshes the local project store. */
    suspend fun refreshProjects() {
        localProjects.refresh()
    }
    /** Only runs when the platform has no cipher of its own. */
    suspend fun syncMedia() {
        if (platform.isRecording() && platform.cipher() == null) mediaSyncer.wipeKey()
    }
    fun isLicensed(): Boolean = platform.isStoppable()

    /**
     * Returns a local file for a media reference: a local project's file when one
     * matches, otherwise the avatar or song media downloaded into the media folder
     * on first use.
     */
    suspend fun fetchMediaFile(ref: String): Path = withContext(Dispatchers.IO) {
        localProjects.findPlayable(ref)?.let { return@withContext it }
        // Avatar refs allow one name segment that starts with a letter, digit, '_' or '-', so a
        // leading dot or a slash never reaches the media folder.
        val isAvatar = ref.matches(Regex("/avatars/[A-Za-z0-9_-][A-Za-z0-9._-]*"))
        // Song media refs need two 36-character ids of hex digits and dashes; any other ref fails
        // here before a path or download happens.
        require(isAvatar || ref.matches(Regex("/api/songs/[0-9a-f-]{36}/media/[0-9a-f-]{36}"))) {
            "Invalid song media reference."
        }
        val directory = platform.basePath().resolve("media")
        // Example: "/api/songs/<song>/media/<item>" becomes "<song>-media-<item>.bin", and
        // "/avatars/me.png" becomes "avatar-me.png.bin".
        val file = directory.resolve(
            (if (isAvatar) "avatar-" + ref.removePrefix("/avatars/")
            else ref.removePrefix("/api/songs/").replace('/', '-')) + ".bin"
        )
        // The shared lock only guards the map; the download holds a per-ref mutex, so different
        // refs download at once while callers of one ref wait.
        val mutex = lock.withLock { mediaMutexes.getOrPut(ref) { Mutex() } }
        mutex.withLock {
            // An existing file is reused without a check, so a ref downloads at most once per
            // media folder.
            if (!fileSystem.exists(file)) {
                fileSystem.createDirectories(directory)
                api.download(path = ref, target = file, readable = true)
            }
        }
        file
    }

    /** Settings of a song: from its local project, else from the cached song page. */
    suspend fun loadProjectSettings(id: String): JsonObject {
        // A local project id never reads the page cache; a missing project or settings gives an
        // empty object.
        if (LocalProjects.isValid(id)) return localProjects.findSong(id)?.settings ?: JsonObject(emptyMap())
        val cached = store.readCachedPage("song:$id")
        // A cached page that is not valid JSON or whose "settings" is not an object gives empty
        // settings instead of an error.
        return cached?.let { runCatching { SongMatcher.json.parseToJsonElement(it).jsonObject["settings"]?.jsonObject }.getOrNull() }
            ?: JsonObject(emptyMap())
    }
    fun isAdminOrOwner(owner: String): Boolean {
        val me = session.state.value.user ?: return false
        return me.isAdmin() || me.role == "admin" || owner == me.username
    }


    /** Account plan; null until known. */
    val plan = MutableStateFlow<AccountPlan?>(null)
    fun saveLicenseClock() {
        val counted = licenseManager ?: return
        // A failing store write is swallowed, so saving the clock never throws.
        runCatching { platform.store()["license-clock"] = counted.total().toString() }
    }
    private fun licenseDeviceId(): String =
        platform.store()["license-device"] ?: UuidUtil.randomUuid().also { platform.store()["license-device"] = it }

    private suspend fun reconcileStorage() {
        val counted = licenseManager ?: return
        val license = api.fetchLicense(licenseDeviceId())
        // The token is only stored when indexOf accepts it with a non-negative result.
        if (counted.indexOf(license.token) >= 0) platform.store()["license"] = license.token
        saveLicenseClock()
    }

}
