/*
 * Encodes a song's own bpm and notes into a signature string; SignatureMatchJob encodes a take's
 * notes the same way to compare.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.data.PerformanceEncoder
import com.taltevex.app.model.Song
import kotlinx.coroutines.CoroutineScope

/** Encodes [song] and returns its performance signature. */
internal class SongSignatureJob(private val song: Song) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? =
        PerformanceEncoder.encode(song.bpm, song.notes)
}
