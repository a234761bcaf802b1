/*
 * Converts a mono float signal between sample rates with windowed-sinc interpolation. resample
 * builds a lookup table of the kernel for the current rate pair, then for each output sample
 * weights the input samples within halfWidth of its position, reading weights from the table by
 * linear interpolation and dividing by their sum. The extension function forwards to it.
 */
package com.taltevex.app.audio

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin

/**
 * Sinc-ресемплер с оконным вкладышем.
 */
/** [Resampler.resample] from [from] Hz to [to] Hz. */
fun FloatArray.resample(from: Int, to: Int): FloatArray = Resampler.resample(this, from, to)

object Resampler {
    /**
     * Sinc с окном Ханна (16 переходов через ноль), ядро берётся из таблицы
     * с линейной интерполяцией, веса каждого отсчёта нормируются.
     */
    fun resample(input: FloatArray, inputSampleRate: Int, outputSampleRate: Int): FloatArray {
        // Equal rates or empty input still return a new array.
        if (inputSampleRate == outputSampleRate || input.isEmpty()) {
            return input.copyOf()
        }
        // Output length rounds up: 1 000 samples from 48 000 to 44 100 Hz give ceil(918.75) = 919.
        val out = FloatArray(ceil(input.size.toDouble() * outputSampleRate / inputSampleRate).toInt())
        // Cutoff is relative to the input rate and drops with the ratio when downsampling, with a
        // 3 % margin: 48 000 to 16 000 Hz gives 0.323.
        val cutoff = min(1.0, outputSampleRate.toDouble() / inputSampleRate) * 0.97
        val zeroCrossings = 16
        // Kernel half-width in input samples: about 49.5 in that example, 16.5 when upsampling.
        val halfWidth = zeroCrossings / cutoff
        val tableResolution = 512
        // Indexed by distance × 512; the extra entries keep index + 1 in range at the widest
        // distance.
        val tableSize = (halfWidth * tableResolution).toInt() + 3
        // Hann-windowed sinc scaled by cutoff, reaching zero at 16 crossings; x near 0 uses the
        // limit 1.
        val table = FloatArray(tableSize) { index ->
            val x = index.toDouble() / tableResolution * cutoff
            if (x >= zeroCrossings) {
                0.0f
            } else {
                ((if (x < 1e-9) 1.0 else sin(PI * x) / (PI * x)) *
                    (0.5 + 0.5 * cos(PI * x / zeroCrossings))).toFloat()
            }
        }
        for (i in out.indices) {
            val center = i.toDouble() * inputSampleRate / outputSampleRate
            val first = ceil(center - halfWidth).toInt().coerceAtLeast(0)
            val last = floor(center + halfWidth).toInt().coerceAtMost(input.size - 1)
            var sum = 0.0
            var weightSum = 0.0
            for (n in first..last) {
                val position = abs(n - center) * tableResolution
                val index = position.toInt()
                val weight = table[index] + (table[index + 1] - table[index]) * (position - index).toFloat()
                sum += input[n] * weight
                weightSum += weight
            }
            // Dividing by the weight sum keeps unit gain, also near the ends where the kernel is
            // cut off.
            out[i] = if (abs(weightSum) > 1e-9) (sum / weightSum).toFloat() else 0.0f
        }
        return out
    }
}
