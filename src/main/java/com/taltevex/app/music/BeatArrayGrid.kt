package com.taltevex.app.music

import kotlin.math.abs
import kotlin.math.floor

// Maps time to beats since the anchor (the beat nearest `offset`), linear between the given beat
// times and linearly extrapolated beyond the ends. The derivative is the local beat period.
internal class BeatArrayGrid(private val beats: DoubleArray, offset: Double) : DoubleTransform {
    private val n = beats.size
    /**
     * Spacing of the first pair extrapolates before the first beat; needs at least two beats.
     */
    private val ticksSpacing = beats[1] - beats[0]
    private val tailSpacing = beats[n - 1] - beats[n - 2]
    private val usable = true

    /**
     * Anchor index of the beat closest to offset; ties go to the earliest beat.
     */
    private val anchor = beats.indices.minBy { abs(beats[it] - offset) }

    // Fractional beat index of a time: 0 at the first beat, n-1 at the last.
    private fun fractionalBeat(t: Double): Double = when {
        t <= beats[0] -> (t - beats[0]) / ticksSpacing
        t >= beats[n - 1] -> (n - 1) + (t - beats[n - 1]) / tailSpacing
        else -> {
            var i = 0; var j = n - 1
            // Binary search keeps beats[i] <= t < beats[j]; beats must be ascending.
            while (j - i > 1) { val mid = (i + j) ushr 1; if (beats[mid] <= t) i = mid else j = mid }
            i + (t - beats[i]) / (beats[i + 1] - beats[i])
        }
    }

    // Beat (array units, 0-based) to time: inverse of `fractionalBeat`.
    private fun timeAt(beat: Double): Double = when {
        // Mirrors the extrapolation in fractionalBeat so timeAt(fractionalBeat(t)) returns t.
        beat <= 0.0 -> beats[0] + beat * ticksSpacing
        beat >= n - 1 -> beats[n - 1] + (beat - (n - 1)) * tailSpacing
        else -> { val i = floor(beat).toInt(); beats[i] + (beat - i) * (beats[i + 1] - beats[i]) }
    }

    override fun mapValue(t: Double): Double = fractionalBeat(t) - anchor
    override fun mapInverse(v: Double): Double = timeAt(v + anchor)
    override fun mapDerivative(t: Double): Double {
        // Clamped so times outside the beats use the first or last interval's period.
        val i = floor(fractionalBeat(t)).toInt().coerceIn(0, n - 2)
        return beats[i + 1] - beats[i]
    }
}
