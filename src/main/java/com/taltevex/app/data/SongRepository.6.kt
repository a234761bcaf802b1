package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okio.FileSystem
import okio.Path

class SongRepository(
    val apiClient: ApiClient,
    private val store: LocalStore,
    private val session: SessionStore,
    private val notifier: Platform,
    private val fileSystem: FileSystem = FileSystem.SYSTEM,
    private val rootDir: Path,
    private val tempDir: Path,
    val localProjects: LocalProjects = LocalProjects(store, session, notifier, fileSystem, rootDir),
) {
    private val fileLock = Mutex()
    private val deviceLock = Mutex()
    private val mutexes = hashMapOf<String, Mutex>()

    /**
     * The per-song mutex is created under deviceLock so that two callers never get different
     * mutexes for one song id.
     */
    private suspend fun lockFor(songId: String): Mutex =
        deviceLock.withLock { mutexes.getOrPut(songId) { Mutex() } }

    // Decode a song's audio file to PCM, downloading it first if needed.
    // Download progress is reported scaled to 0.8, and 1.0 once decoding is done.
    private suspend fun decodeAudio(songId: String, sampleRate: Int?, onProgress: (Float) -> Unit): AudioClip = withContext(Dispatchers.IO) {
        localProjects.findLocal(songId)?.let { source ->
            val dest = resolveVoicePath(songId)
            val decoded = if (fileSystem.exists(dest)) runCatching { AudioClip(dest) }.getOrNull() else null
            // A cached decode is reused only when no rate is requested or its rate matches;
            // otherwise it is decoded again over the same path.
            if (decoded != null && (sampleRate == null || decoded.sampleRate == sampleRate)) return@withContext decoded
            fileSystem.createDirectories(tempDir)
            // A sample rate of 0 is passed when none is requested; any non-zero result is treated
            // as failure.
            if (NativeEngine.decode(source, dest, sampleRate ?: 0) != 0) throw PluginException("Could not read the audio file ${source.name}")
            onProgress(1f)
            return@withContext AudioClip(dest)
        }
        val songPath = resolveSongPath(songId)
        val decoded = if (fileSystem.exists(songPath)) runCatching { AudioClip(songPath) }.getOrNull() else null
        if (decoded != null && (sampleRate == null || decoded.sampleRate == sampleRate)) return@withContext decoded

        val filePath = rootDir.resolve(validateFileName(songId))
        val pcmPath = tempDir.resolve("$songId.pcm")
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
                    // A PCM file that fails to load is treated like a missing one and the original
                    // download error is rethrown.
                    val cached = runCatching { AudioClip(pcmPath) }.getOrNull()
                    if (cached != null && (sampleRate == null || cached.sampleRate == sampleRate)) {
                        return@withContext cached
                    }
                }
                throw error
            }
        }

        fileSystem.createDirectories(tempDir)
        if (NativeEngine.decode(filePath, songPath, sampleRate ?: 0) != 0) {
            // Native decoding failed; let the platform try before giving up.
            if (!notifier.copyWithLimit(filePath, songPath, sampleRate)) throw PluginException("Could not read the audio file $songId")
        }
        onProgress(1f)
        // The downloaded source is removed only after a successful decode, so a failed decode
        // leaves it for the next attempt to skip the download.
        fileSystem.delete(filePath)
        fileSystem.delete(pcmPath, false)
        AudioClip(songPath)
    }

    suspend fun updateSongSettings(songId: String, settings: JsonObject) {
        // Local songs bypass fileLock and the stored settings entirely.
        if (LocalProjects.isLocal(songId)) return localProjects.updateSongSettings(songId, settings)
        fileLock.withLock {
            // Merge the new settings into the stored settings and into the
            // settings of the cached song page, if there is one.
            val existing = store.getSetting(songId)
            val cached = existing?.let { json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
            // Keys in the new settings overwrite stored keys with the same name; other stored keys
            // are kept.
            store.putSetting(songId, JsonObject(cached + settings).toString())
            val cachedSong = store.readCachedPage("song:$songId")
            if (cachedSong != null) {
                val parsed = json.parseToJsonElement(cachedSong).jsonObject
                val currentSettings = parsed["settings"]?.jsonObject ?: JsonObject(emptyMap())
                store.writeCachedPage("song:$songId", JsonObject(parsed + ("settings" to JsonObject(currentSettings + settings))).toString())
            }
        }
        // Called after fileLock is released, and only for non-local songs.
        notifier.release()
    }

    companion object
}
