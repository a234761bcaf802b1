package com.taltevex.app.audio

import java.nio.FloatBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Runs the inverse transform of both channels in parallel. Each channel writes only into
 * its own matrices, uses its own Stft and adds to its own output row, so the two jobs
 * never touch the same data.
 */
internal class ChannelAwaitJob(
    private val re: Array<Array<FloatArray>>, private val im: Array<Array<FloatArray>>,
    private val rows: Int, private val cols: Int,
    private val input: FloatBuffer, private val stfts: Array<Stft>, private val hop: Int,
    private val outLength: Int, private val output: Array<FloatArray>, private val start: Int,
    private val window: FloatArray,
) : suspend (CoroutineScope) -> List<Unit> {
    /**
     * Returns one Unit per channel, in channel order; awaitAll fails as soon as either job fails.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Unit> {
        // Exactly two channels: re, im, stfts and output each need at least two entries.
        val jobs = (0 until 2).map { ch ->
            scope.async {
                val re = re[ch]
                val im = im[ch]
                // concatenated [re | im]: the first half is the real part, the second is
                // the imaginary; layout [channels, 2*rows, cols], flattened with no gaps
                val imBase = ch * 2 * rows * cols
                // Example: rows 2, cols 3 puts channel 1 at offset 12, its real values at 12..17
                // and its imaginary values at 18..23.
                for (r in 0 until rows) for (c in 0 until cols) {
                    re[r][c] = input.get(imBase + r * cols + c)
                    im[r][c] = input.get(imBase + rows * cols + r * cols + c)
                }
                val frame = stfts[ch].synthesize(re, im, cols, hop)
                // Overlap-add: output[ch] needs at least start + outLength slots; frame and window
                // at least outLength.
                for (i in 0 until outLength) output[ch][start + i] += frame[i] * window[i]
            }
        }
        return jobs.awaitAll()
    }
}
