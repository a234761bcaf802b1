/*
 * Loads a song's voice tracks from a folder named by the song id under the given directory,
 * decoding with the shared JSON settings and the repository's serializer.
 */
package com.taltevex.app.data

import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.CoroutineScope
import okio.Path

/**
 * Reads the song's voices.json. A missing or unreadable file yields an empty list.
 */
internal class ReadVoicesJson(
    private val dir: Path,
    private val songId: String,
    private val repository: SongRepository,
) : suspend (CoroutineScope) -> List<VoiceTrack> {

    override suspend fun invoke(scope: CoroutineScope): List<VoiceTrack> {
        val path = dir.resolve(songId).resolve("voices.json")
        if (!repository.fileSystem.exists(path)) return emptyList()
        // Any read or decode exception becomes an empty list, so a malformed file looks the same
        // as a song with no voices.
        return scope.runCatching {
            SongMatcher.json.decodeFromString(
                repository.voicesSerializer,
                repository.fileSystem.read(path) { readUtf8() },
            )
        }.getOrDefault(emptyList())
    }
}
