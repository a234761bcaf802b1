/*
 * Computes an unscaled discrete Fourier transform of n complex points in place. When n is a power
 * of two it runs the radix-2 routine directly; otherwise it uses Bluestein's method. For
 * Bluestein, the constructor builds a chirp and precomputes the radix-2 transform of its
 * conjugate, padded to mPad. Each call multiplies the input by the chirp, convolves it with that
 * kernel (forward FFT, pointwise product, inverse FFT), then multiplies by the chirp again. Every
 * Bluestein call on one instance reuses the same awRe/awIm buffers.
 */
package com.taltevex.app.audio

/**
 * In-place complex FFT of arbitrary length N.
 * Uses an iterative radix-2 transform for power-of-2 N, Bluestein (chirp-z) otherwise.
 */
class ArbitrarySizeFft(private val n: Int) {

    private val isPow2 = n and (n - 1) == 0
    /**
     * This is the smallest power of two that is at least 2n-1, so the circular convolution never
     * wraps onto the n outputs that are kept; for n=5 it gives 16.
     */
    private val mPad = if (isPow2) n else run { var m = 1; while (m < 2 * n - 1) m *= 2; m }

    // Precomputed twiddles for the radix-2 transform at size mPad
    private val twCos = DoubleArray(mPad / 2) { Math.cos(-2.0 * Math.PI * it / mPad) }
    private val twSin = DoubleArray(mPad / 2) { Math.sin(-2.0 * Math.PI * it / mPad) }

    // Bluestein-only precomputed arrays
    private val chirpCos = if (isPow2) DoubleArray(0) else DoubleArray(n)
    private val chirpSin = if (isPow2) DoubleArray(0) else DoubleArray(n)
    private val bRe = if (isPow2) DoubleArray(0) else DoubleArray(mPad)
    private val bIm = if (isPow2) DoubleArray(0) else DoubleArray(mPad)

    // Per-transform working buffers (Bluestein), never allocated on the power-of-2 path
    private val awRe = if (isPow2) DoubleArray(0) else DoubleArray(mPad)
    private val awIm = if (isPow2) DoubleArray(0) else DoubleArray(mPad)

    init {
        if (!isPow2) {
            for (k in 0 until n) {
                // k*k is reduced modulo 2n in Long arithmetic because the angle pi*k^2/n repeats
                // every 2n steps of k^2; for n=3 and k=2 this gives 4, so the angle is 4pi/3.
                val angle = Math.PI * ((k.toLong() * k % (2L * n))).toDouble() / n
                chirpCos[k] = Math.cos(angle)
                chirpSin[k] = -Math.sin(angle)
            }
            bRe[0] = chirpCos[0]; bIm[0] = -chirpSin[0]
            for (k in 1 until n) {
                bRe[k] = chirpCos[k]; bIm[k] = -chirpSin[k]
                // The kernel is mirrored to indices mPad-k so the circular convolution sees the
                // symmetric chirp; the slots from n to mPad-n stay zero.
                bRe[mPad - k] = chirpCos[k]; bIm[mPad - k] = -chirpSin[k]
            }
            // Keeping the kernel in the frequency domain leaves one pointwise product per call.
            radix2Fft(bRe, bIm, false)
        }
    }

    /** Transform re[0..n-1] / im[0..n-1] in-place. Inverse=true computes the unscaled IFFT. */
    fun transform(re: DoubleArray, im: DoubleArray, inverse: Boolean = false) {
        if (isPow2) { radix2Fft(re, im, inverse); return }
        // The inverse reuses the forward path by conjugating the input here and the output at the
        // end, which gives the unscaled inverse.
        if (inverse) for (k in 0 until n) im[k] = -im[k]
        // The padding beyond n must be zero on every call, because the previous call filled all
        // mPad entries.
        java.util.Arrays.fill(awRe, 0.0); java.util.Arrays.fill(awIm, 0.0)
        for (k in 0 until n) {
            awRe[k] = re[k] * chirpCos[k] - im[k] * chirpSin[k]
            awIm[k] = re[k] * chirpSin[k] + im[k] * chirpCos[k]
        }
        radix2Fft(awRe, awIm, false)
        for (k in 0 until mPad) {
            val tr = awRe[k] * bRe[k] - awIm[k] * bIm[k]
            val ti = awRe[k] * bIm[k] + awIm[k] * bRe[k]
            awRe[k] = tr; awIm[k] = ti
        }
        radix2Fft(awRe, awIm, true)
        for (k in 0 until n) {
            // Dividing by mPad is needed because radix2Fft's inverse does not scale.
            val er = awRe[k] / mPad; val ei = awIm[k] / mPad
            re[k] = er * chirpCos[k] - ei * chirpSin[k]
            im[k] = er * chirpSin[k] + ei * chirpCos[k]
        }
        if (inverse) for (k in 0 until n) im[k] = -im[k]
    }

    /** In-place iterative Cooley-Tukey radix-2 FFT on arrays of power-of-2 length. */
    private fun radix2Fft(re: DoubleArray, im: DoubleArray, inverse: Boolean) {
        // On the power-of-two path mPad equals n, so both branches yield mPad.
        val len = if (isPow2) n else mPad
        // Bit-reversal permutation
        var j = 0
        for (i in 1 until len) {
            var bit = len shr 1
            while (j and bit != 0) { j = j xor bit; bit = bit shr 1 }
            j = j or bit
            if (i < j) {
                re[i] = re[j].also { re[j] = re[i] }
                im[i] = im[j].also { im[j] = im[i] }
            }
        }
        // Butterfly passes with doubling distance, on twiddles precomputed at mPad resolution
        var dist = 2
        while (dist <= len) {
            val half = dist / 2
            val step = mPad / dist
            var i = 0
            while (i < len) {
                for (k in 0 until half) {
                    val cosA = twCos[k * step]
                    // The inverse differs only by conjugated twiddles and applies no scaling.
                    val sinA = if (inverse) -twSin[k * step] else twSin[k * step]
                    val tr = re[i + k + half] * cosA - im[i + k + half] * sinA
                    val ti = re[i + k + half] * sinA + im[i + k + half] * cosA
                    re[i + k + half] = re[i + k] - tr
                    im[i + k + half] = im[i + k] - ti
                    re[i + k] += tr
                    im[i + k] += ti
                }
                i += dist
            }
            dist *= 2
        }
    }
}
