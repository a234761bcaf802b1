package com.taltevex.app.data

import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.CoroutineScope
import okio.Path

/**
 * Persists [voices] to the song's voices.json.
 */
internal class SaveVoicesAction(
    private val dir: Path,
    private val songId: String,
    private val repository: SongRepository,
    private val voices: List<VoiceTrack>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The temp file sits in the same folder as voices.json, so the final move stays on one file
     * system and can be atomic.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val songDir = dir.resolve(songId)
        // Creates the song folder on first save; an existing folder is left as is.
        repository.fileSystem.createDirectories(songDir)
        // Written to a side file first and moved into place, so a crash never leaves a half-written voices.json.
        val tmp = songDir.resolve("voices.json.part")
        repository.fileSystem.write(tmp) {
            writeUtf8(SongMatcher.json.encodeToString(repository.voicesSerializer, voices))
        }
        repository.fileSystem.atomicMove(tmp, songDir.resolve("voices.json"))
    }
}
