/*
 * Suspending block that passes its stored float array, start and count to waveform and ignores the
 * scope it is given.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.music.waveform
import kotlinx.coroutines.CoroutineScope

internal class WaveformLambda(
    private val floats: FloatArray,
    private val start: Int,
    private val count: Int,
) : suspend (CoroutineScope) -> FloatArray {
    override suspend fun invoke(coroutineScope: CoroutineScope): FloatArray =
        waveform(floats, start, count)
}
