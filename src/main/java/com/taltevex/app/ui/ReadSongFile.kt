/*
 * Loads an UltraStar song from disk, checking the file's size against a 4 MB cap before reading
 * and parsing it.
 */
package com.taltevex.app.ui

import com.taltevex.app.music.UltraStarCodec
import com.taltevex.app.music.UltraStarSong
import kotlinx.coroutines.CoroutineScope
import okio.FileSystem
import okio.Path
import okio.buffer
import okio.use

internal class ReadSongFile(private val path: Path) : suspend CoroutineScope.() -> UltraStarSong {
    override suspend fun invoke(scope: CoroutineScope): UltraStarSong {
        // unknown sizes count as too large
        val total = FileSystem.SYSTEM.metadata(path).size ?: Long.MAX_VALUE
        // require throws IllegalArgumentException when the cap is exceeded; a file of exactly
        // 4,194,304 bytes still passes.
        require(total <= 4L * 1024 * 1024) { "UltraStar documents are limited to 4 MB." }
        return FileSystem.SYSTEM.source(path).buffer().use { it.readByteArray() }
            .let { UltraStarCodec.parseUltraStar(it) }
    }
}
