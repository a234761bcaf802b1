package com.taltevex.app.data

import com.taltevex.app.model.SongSummary
import com.taltevex.app.ui.sing.VideoTakes
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the song's audio files and its video takes.
 */
internal class DeleteSongTakes(
    private val summary: SongSummary,
    private val repository: SongRepository,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null track list counts as no tracks, so only the main audio file is deleted.
        val files = listOf(summary.audioFile) + (summary.tracks ?: emptyList()).map { it.audioFile }
        for (file in files) {
            // A file that cannot be deleted does not stop the others.
            scope.runCatching {
                repository.fileSystem.delete(repository.audioPath(file), false)
            }
        }
        // Video takes are removed even when some audio deletes failed.
        VideoTakes.deleteDevice(repository.videoTakesRoot(), summary.id, repository.fileSystem)
    }
}
