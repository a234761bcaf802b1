/*
 * Builds the same packed two-channel layout as FrameSynthesisCoroutine, but from length samples at
 * offset and without silencing early frames. Each channel runs in its own async task: clear the
 * buffer, copy the samples, pad a short tail by reflection, run analyze, then copy the frame
 * arrays into the channel's block of output. invoke suspends until both tasks finish.
 */
package com.taltevex.app.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class FrameWindowCoroutine(
    private val buffers: Array<FloatArray>,
    private val reals: Array<Array<FloatArray>>,
    private val imags: Array<Array<FloatArray>>,
    private val input: Array<FloatArray>,
    private val offset: Int,
    private val length: Int,
    private val size: Int,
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

                buf.fill(0.0f)
                input[channel].copyInto(buf, 0, offset, offset + length)

                // Pad a partly filled buffer by mirroring its tail
                if (length < size && length > size / 2 + 1) {
                    val mirror = size - length

                    for (index in 0 until mirror) {
                        buf[length + index] = buf[length - 2 - index]
                    }
                }

                stfts[channel].analyze(buf, frames, frameReal, frameImag)

                // Real parts first, then imaginary parts, one block per channel
                val layerOffset = channel * 2 * frames * bins

                for (frame in 0 until frames) {

                    for (bin in 0 until bins) {
                        output[layerOffset + frame * bins + bin] = frameReal[frame][bin]
                        output[layerOffset + frames * bins + frame * bins + bin] = frameImag[frame][bin]
                    }
                }
            }
        }
        return tasks.awaitAll()
    }
}
