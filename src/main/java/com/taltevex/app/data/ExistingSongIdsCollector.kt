package com.taltevex.app.data

import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the ids of the songs whose audio file exists; a failed check counts as missing.
 */
internal class ExistingSongIdsCollector(
    private val songs: List<SongSummary>,
    private val repository: SongRepository
) : suspend (CoroutineScope) -> Set<String> {
    /**
     * The scope is never used, and the checks run one after another in list order; duplicate ids
     * collapse in the set.
     */
    override suspend fun invoke(scope: CoroutineScope): Set<String> = songs
        .mapNotNull { song -> collectExistingSong(song) }
        .map { it.id }
        .toSet()

    private fun collectExistingSong(song: SongSummary): SongSummary? =
        if (fileExists(song.audioFile)) song else null

    /**
     * Any exception from path resolution or the exists check makes the song count as missing.
     */
    private fun fileExists(audioFile: String): Boolean = runCatching {
        repository.fileSystem.exists(repository.resolveSongPath(audioFile))
    }.getOrDefault(false)
}
