package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.audio.AudioClip
import com.taltevex.app.model.AccountPlan
import com.taltevex.app.model.Song
import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path

class SongRepository(private val notifier: Platform, private val store: LocalStore, private val session: SessionStore, private val projects: ProjectGateway, private val fileSystem: FileSystem, private val rootDir: Path, private val tempDir: Path, private val dataDir: Path, private val localProjects: LocalProjects) {
    private val _accountPlan = MutableStateFlow<AccountPlan?>(null)
    private val _songEvents = MutableSharedFlow<String>(extraBufferCapacity = 64)
    private val fileLock = Mutex()

    suspend fun loadSong(projectId: String): Loaded<Song> {
        // Local projects never touch the server or the song cache; a missing local song is
        // reported as gone from this computer.
        if (LocalProjects.isLocalId(projectId)) {
            val song = try {
                localProjects.loadLocalSong(projectId)
            } catch (error: DataException) {
                throw PluginException(error.message ?: "Invalid project identity", error)
            }
            return Loaded(
                value = song ?: throw PluginException("This song is no longer on this computer"),
                stale = false,
            )
        }
        val base =
            try {
                projects.fetchSong(projectId)
                    .also { store.cacheSong("song:$projectId", it) }
                    .let { Loaded(json.decodeFromString(Song.serializer(), it), stale = false) }
            } catch (error: NoServerConnectionException) {
                // Offline fallback: any cached copy is served, but a missing cache rethrows the
                // original connection error rather than a new one.
                val cached = store.cachedSong("song:$projectId") ?: throw error
                Loaded(
                    json.decodeFromString(Song.serializer(), cached).copy(audioUrl = null, stemsUrl = null),
                    stale = true,
                )
            }
        // Local setting overrides apply to both fresh and cached songs; with no overrides the
        // loaded value is returned unchanged.
        val overrides = store.songSettings(projectId) ?: return base
        return base.copy(
            value = base.value.copy(settings = mergeSongSettings(base.value.settings, overrides)),
        )
    }

    suspend fun hasCachedSong(projectId: String): Boolean = store.cachedSong("song:$projectId") != null

    suspend fun extractSongIds(songs: List<SongSummary>): Set<String> = withContext(Dispatchers.IO) {
        // Song ids that appear more than once collapse into one entry of the returned set.
        songs.map { it.id }.filterTo(HashSet()) { hasCachedSong(it) }
    }

    private fun findLocalFile(songId: String): Path = tempDir.resolve("${songId.validateFileName()}.v2.pcm")

    private fun analysisFile(projectId: String): Path = tempDir.resolve(
        "${projectId.removePrefix("local:").replace('/', '-')}.v2.pcm",
    )

    suspend fun deleteLocalAudio(projectId: String) {
        // Only ids with the "local:" prefix have audio files to delete; all other ids return
        // without touching disk.
        if (!projectId.startsWith("local:")) return
        withContext(Dispatchers.IO) { runCatching { fileSystem.delete(findLocalFile(projectId), mustExist = false) } }
    }

    /** Decodes the project's audio while holding its lock, then records the file's use and evicts older files. */
    suspend fun loadAudio(
        projectId: String,
        targetRate: Int? = null,
        onProgress: (Float) -> Unit = ::ignoreProgress,
    ): AudioClip {
        if (projectId.isEmpty()) throw PluginException("This project has no audio")
        val lock = lockFor(projectId)
        val clip = lock.withLock {
            decodeAudio(projectId, targetRate, onProgress)
        }
        // Recording use and eviction run after the lock is released, pinning this clip so eviction
        // cannot remove it.
        withContext(Dispatchers.IO) {
            sessionStore.recordUse(clip.projectId)
            sessionStore.evictOldest(pinned = setOf(clip.projectId))
        }
        return clip
    }
}
