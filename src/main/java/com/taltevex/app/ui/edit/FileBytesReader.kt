/*
 * Reads the whole file at path into memory and parses it as an UltraStar song; the scope goes
 * unused.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.music.UltraStarCodec
import com.taltevex.app.music.UltraStarSong
import kotlinx.coroutines.CoroutineScope
import okio.FileSystem
import okio.Path
import okio.buffer

internal class FileBytesReader(private val path: Path) : suspend (CoroutineScope) -> UltraStarSong {
    override suspend fun invoke(scope: CoroutineScope): UltraStarSong {
        // use closes the buffered source even if reading throws.
        val bytes = FileSystem.SYSTEM.source(path).buffer().use { it.readByteArray() }
        return UltraStarCodec.parseUltraStar(bytes)
    }
}
