/*
 * Turns one segment of two-channel input into packed spectral data, one async task per channel.
 * Each task clears its buffer, copies input from offset up to end into it, runs analyze into the
 * frame arrays, and writes them into output in the block layout that FrameAnalysisCoroutine reads.
 * invoke returns once both tasks are done.
 */
package com.taltevex.app.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class FrameSynthesisCoroutine(
    private val buffers: Array<FloatArray>,
    private val reals: Array<Array<FloatArray>>,
    private val imags: Array<Array<FloatArray>>,
    private val input: Array<FloatArray>,
    private val offset: Int,
    private val end: Int,
    private val stfts: Array<Stft>,
    private val frames: Int,
    private val bins: Int,
    private val output: FloatArray
) : suspend (CoroutineScope) -> List<Unit> {
    override suspend fun invoke(scope: CoroutineScope): List<Unit> {
        val tasks = (0 until 2).map { channel ->
            scope.async {
                val buf = buffers[channel]
                val frameReal = reals[channel]
                val frameImag = imags[channel]

                // Clearing first leaves everything after end - offset as silence when the segment
                // is shorter than the buffer.
                buf.fill(0.0f)
                input[channel].copyInto(buf, 0, offset, end)
                stfts[channel].analyze(buf, frames, frameReal, frameImag)

                // Real parts first, then imaginary parts, one block per channel
                val layerOffset = channel * 2 * frames * bins

                for (frame in 0 until frames) {

                    for (bin in 0 until bins) {
                        // The first three frames are written as silence
                        output[layerOffset + frame * bins + bin] = if (frame >= 3) frameReal[frame][bin] else 0f
                        output[layerOffset + frames * bins + frame * bins + bin] = if (frame >= 3) frameImag[frame][bin] else 0f
                    }
                }
            }
        }
        return tasks.awaitAll()
    }
}
