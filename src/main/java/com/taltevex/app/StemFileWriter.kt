/*
 * Saves a stem pair as two WAV files at 44100 Hz. It first creates the project's stems directory,
 * then encodes backing and then vocals, each from its channels 0 and 1.
 */
package com.taltevex.app

import com.taltevex.app.audio.StemPair
import com.taltevex.app.audio.encodeWav

import kotlinx.coroutines.CoroutineScope

import okio.BufferedSink
import okio.FileSystem
import okio.Path

internal class StemFileWriter(private val fileSystem: FileSystem, private val projectDir: Path, private val backingPath: Path, private val vocalsPath: Path, private val stems: StemPair) : suspend (CoroutineScope) -> BufferedSink {
    override suspend fun invoke(scope: CoroutineScope): BufferedSink {
        fileSystem.createDirectories(projectDir / "stems")
        fileSystem.write(backingPath) {
            write(encodeWav(stems.backing[0], stems.backing[1], 44100))
        }
        // Returns the sink yielded by the vocals write block.
        return fileSystem.write(vocalsPath) {
            write(encodeWav(stems.vocals[0], stems.vocals[1], 44100))
        }
    }
}
