package com.taltevex.app.data

import com.taltevex.app.audio.AudioExporter
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.CoroutineScope
import okio.Path
import okio.Path.Companion.toPath

/**
 * Loads the audio bytes of a voice track: from a bundled project, from a local recording,
 * or from the download cache, fetching it first when it is not cached yet.
 */
internal class LoadTrackAudio(
    private val track: VoiceTrack,
    private val songId: String,
    private val repository: SongRepository,
) : suspend (CoroutineScope) -> ByteArray {

    override suspend fun invoke(scope: CoroutineScope): ByteArray {
        // A project-voice url is only honoured for a song id that names a bundled project;
        // otherwise it falls through to the download cache path.
        if (track.url.startsWith("project-voice:") && LocalProjects.isProjectId(songId)) {
            return repository.localProjects.readVoiceAudio(songId, track.id)
        }
        if (track.url.startsWith("local:")) {
            val path = track.url.removePrefix("local:").toPath()
            // Only files inside the app's own folders may be read through a local: url.
            if (!path.normalized().toString()
                    .startsWith("${repository.recordingsDir.normalized()}${Path.DIRECTORY_SEPARATOR}")
                && !path.normalized().toString()
                    .startsWith("${repository.audioCacheDir.normalized()}${Path.DIRECTORY_SEPARATOR}")
            ) {
                throw DataException("This recording is not on this device")
            }
            return repository.fileSystem.read(path) { readByteArray() }
        }
        // The cache name joins song id, track id and the url's last segment, e.g.
        // "s1-v2-lead.mp3", so the same file name under two songs or tracks gets separate entries.
        val path = repository.audioCacheDir.resolve(
            AudioExporter.sanitizeFileName("$songId-${track.id}-${track.url.substringAfterLast('/')}")
        )
        // An existing cache file is reused without any freshness check.
        if (!repository.fileSystem.exists(path)) {
            repository.downloader.download(track.url, path)
        }
        return repository.fileSystem.read(path) { readByteArray() }
    }
}
