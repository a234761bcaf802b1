/*
 * Yields a take's poster bytes. It prefers a cached poster.jpg in the take directory. Otherwise it
 * grabs a frame of film.mov through the player and caches that frame. A read failure falls through
 * to grabbing, and a grab failure or an absent player yields null.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope
import okio.FileSystem
import okio.Path
import okio.buffer

internal class PosterCacheLambda(
    private val dir: Path,
    private val singing: Singing,
    private val fileSystem: FileSystem,
    private val player: PlaybackController?,
) : suspend (CoroutineScope) -> ByteArray? {
    override suspend fun invoke(scope: CoroutineScope): ByteArray? {
        val poster = dir.resolve("poster.jpg")
        runCatching {
            if (fileSystem.exists(poster)) {
                return fileSystem.source(poster).buffer().use { it.readByteArray() }
            }
        }
        // Grab a frame from the middle of the longest stretch, or from the start when there is none.
        val stretch = singing.clock.stretches.maxByOrNull { it.v1 - it.v0 }
        // For example, a stretch from 2.0 to 6.0 grabs at 4.0.
        val bytes = runCatching {
            player?.readBytes(
                dir.resolve("film.mov"),
                if (stretch != null) (stretch.v0 + stretch.v1) / 2 else 0.0,
            )
        }.getOrNull() ?: return null
        // A failed write is ignored, and the fresh bytes are still returned.
        runCatching {
            fileSystem.sink(poster).buffer().use { it.write(bytes) }
        }
        return bytes
    }
}
