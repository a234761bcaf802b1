/*
 * Checks a take against an expected signature by encoding the take's notes with the song's bpm, as
 * a suspend job that yields true on a match.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.data.PerformanceEncoder
import com.taltevex.app.model.PerformanceDetails
import com.taltevex.app.model.Song
import kotlinx.coroutines.CoroutineScope

/** Checks whether the take's signature for [song] equals [expected]. */
internal class SignatureMatchJob(
    private val song: Song, private val take: PerformanceDetails, private val expected: String,
) : suspend (CoroutineScope) -> Boolean {
    /**
     * The comparison is exact string equality, so any difference in the encoded text makes this
     * false.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        PerformanceEncoder.encode(song.bpm, take.notes) == expected
}
