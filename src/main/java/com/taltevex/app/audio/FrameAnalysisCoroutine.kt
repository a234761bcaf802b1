/*
 * Rebuilds two channels of audio from one packed spectral array. Each channel runs as its own
 * async task in the given scope: it unpacks its block into that channel's frame arrays, passes
 * them to synthesize, and overlap-adds the windowed result into output at offset. invoke suspends
 * until both tasks finish, and each task touches only its own channel's arrays.
 */
package com.taltevex.app.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class FrameAnalysisCoroutine(
    private val reals: Array<Array<FloatArray>>,
    private val imags: Array<Array<FloatArray>>,
    private val frames: Int,
    private val bins: Int,
    private val packed: FloatArray,
    private val stfts: Array<Stft>,
    private val length: Int,
    private val workLength: Int,
    private val output: Array<FloatArray>,
    private val offset: Int,
    private val window: FloatArray
) : suspend (CoroutineScope) -> List<Unit> {
    override suspend fun invoke(scope: CoroutineScope): List<Unit> {
        val tasks = (0 until 2).map { channel ->
            scope.async {
                val frameReal = reals[channel]
                val frameImag = imags[channel]
                // Real parts first, then imaginary parts, one block per channel
                val layerOffset = channel * 2 * frames * bins

                for (frame in 0 until frames) {

                    for (bin in 0 until bins) {
                        frameReal[frame][bin] = packed[layerOffset + frame * bins + bin]
                        frameImag[frame][bin] = packed[layerOffset + frames * bins + frame * bins + bin]
                    }
                }

                val decoded = stfts[channel].synthesize(frameReal, frameImag, bins, length)

                // Overlap-add the windowed result into the output
                for (index in 0 until workLength) {
                    // Adding keeps what earlier calls wrote at overlapping offsets; decoded and
                    // window must each hold at least workLength values.
                    output[channel][offset + index] += decoded[index] * window[index]
                }
            }
        }
        return tasks.awaitAll()
    }
}
