/*
 * Converts a mono signal to a complex spectrogram and back. Both directions share one FFT, the
 * window and the re/im scratch buffers, so calls on one instance must not overlap. Analysis
 * reflect-pads by nFft/2, windows each frame and stores the first binCount bins in caller-owned
 * [bin][frame] arrays. Synthesis mirrors those bins, inverts them, overlap-adds with the window
 * again and divides by the summed squared window.
 */
package com.taltevex.app.audio

/** Reflect-padded STFT with a periodic Hann window. */
class Stft(private val nFft: Int, private val hop: Int) {
    private val fft = ArbitrarySizeFft(nFft)
    /**
     * Periodic form: dividing by nFft, not nFft-1, makes the window repeat exactly every nFft
     * samples.
     */
    private val window = DoubleArray(nFft) { 0.5 - 0.5 * kotlin.math.cos(2.0 * kotlin.math.PI * it / nFft) }
    private val re = DoubleArray(nFft)
    private val im = DoubleArray(nFft)
    private val bins = nFft / 2 + 1

    /**
     * Centered frames give one frame per hop plus one, so 10000 samples at hop 512 give 20 frames.
     */
    fun framesFor(length: Int) = 1 + length / hop

    /** Complex STFT of a mono signal: outputs [bin][frame] real and imaginary. */
    fun analyze(samples: FloatArray, binCount: Int, real: Array<FloatArray>, imag: Array<FloatArray>) {
        val pad = nFft / 2
        val frames = framesFor(samples.size)
        for (frame in 0 until frames) {
            val start = frame * hop - pad
            for (k in 0 until nFft) {
                var index = start + k
                if (index < 0) index = -index
                // Mirrors without repeating the edge sample: index -1 reads 1, and for 10 samples
                // index 10 reads 8.
                if (index >= samples.size) index = 2 * (samples.size - 1) - index
                re[k] = (if (index in samples.indices) samples[index] else 0f) * window[k]
                im[k] = 0.0
            }
            fft.transform(re, im)
            for (k in 0 until binCount) {
                real[k][frame] = re[k].toFloat()
                imag[k][frame] = im[k].toFloat()
            }
        }
    }

    /** Inverts a complex STFT by window-weighted overlap-add, trimmed to `length` samples. */
    fun synthesize(real: Array<FloatArray>, imag: Array<FloatArray>, frames: Int, length: Int): FloatArray {
        val pad = nFft / 2
        val outLength = nFft + hop * (frames - 1)
        val out = DoubleArray(outLength)
        val squareSum = DoubleArray(outLength)
        // Hermitian completion and overlap-add per frame.
        val halfBins = real.size
        for (frame in 0 until frames) {
            re.fill(0.0)
            im.fill(0.0)
            for (k in 0 until minOf(halfBins, bins)) {
                re[k] = real[k][frame].toDouble()
                im[k] = imag[k][frame].toDouble()
            }
            // Conjugate-mirrors the bins so the inverse is real; for nFft 2048 this fills bins
            // 1025..2047 from 1023..1.
            for (k in 1 until (nFft - bins + 1)) {
                re[nFft - k] = re[k]
                im[nFft - k] = -im[k]
            }
            fft.transform(re, im, true)
            val offset = frame * hop
            for (k in 0 until nFft) {
                out[offset + k] += re[k] / nFft * window[k]
                squareSum[offset + k] += window[k] * window[k]
            }
        }
        val result = FloatArray(length)
        for (i in 0 until length) {
            // Skips the nFft/2 reflect padding; positions where the window sum is near zero give
            // 0.
            val position = i + pad
            result[i] = if (position < outLength && squareSum[position] > 1e-11) {
                (out[position] / squareSum[position]).toFloat()
            } else 0f
        }
        return result
    }
}
