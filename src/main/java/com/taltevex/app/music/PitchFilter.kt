package com.taltevex.app.music

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Follows a moving value with an output that trails it by a fraction (the blend) of a span.
 * The blend eases toward one half over time; while it is below one half, the output holds
 * still until the value has moved far enough ahead.
 */
class PitchFilter {

    private var lastValue: Double? = null
    private var blend: Double = 0.5
    private var lastTimestamp: Long = 0

    fun resetWithHint(blendHint: Double, lastValueHint: Double?, timestamp: Long) {
        // Hints outside 0..0.98 fall back to the neutral 0.5.
        blend = if (blendHint in 0.0..0.98) blendHint else 0.5
        lastValue = lastValueHint
        lastTimestamp = timestamp
    }

    fun reset(lastValueHint: Double?, timestamp: Long) {
        blend = 0.5
        lastValue = lastValueHint
        lastTimestamp = timestamp
    }

    /**
     * Compute the next output for the current value.
     * @param currentValue value of the current frame
     * @param lastValue output to start from when no previous output is stored
     * @param criticalRaise span the blend fraction is applied to
     * @param timestamp elapsed-time timestamp in nanoseconds (must match the clock used
     *   by [resetWithHint]/[reset])
     */
    fun filter(currentValue: Double, lastValue: Double, criticalRaise: Double, timestamp: Long): Double {
        // The step is capped at 0.1 s, so a long pause cannot jump the blend straight to one half.
        // A timestamp earlier than the last gives 0.
        val elapsedSeconds = ((timestamp - lastTimestamp) / 1e9).coerceIn(0.0, 0.1)
        lastTimestamp = timestamp

        // The stored output takes precedence over the caller's lastValue, which only seeds the
        // first call after a reset.
        val maxVal = this.lastValue ?: lastValue

        // In hold mode, the blend is the lead of the value over the held output as a fraction of
        // criticalRaise. The output moves once that lead reaches one half.
        if (blend < 0.5) {
            blend = ((currentValue - maxVal) / criticalRaise).coerceIn(0.0, 0.5)
            return if (blend < 0.5) {
                this.lastValue = maxVal
                maxVal
            } else {
                val newValue = max(0.0, currentValue - blend * criticalRaise)
                this.lastValue = newValue
                newValue
            }
        }

        // The blend moves 1.2 × elapsed of its remaining distance to one half. A 0.1 s step covers
        // 12 %.
        val newBlend = blend + (0.5 - blend) * min(1.0, 1.2 * elapsedSeconds)
        // Snapping to exactly 0.5 keeps the blend from nearing one half forever without reaching
        // it.
        blend = if (abs(newBlend - 0.5) < 0.001) 0.5 else newBlend

        val newValue = max(0.0, currentValue - blend * criticalRaise)
        // When the output is clamped at 0, the blend resets to the value's own fraction of
        // criticalRaise. If that fraction is below one half, hold mode starts again.
        if (newValue == 0.0) blend = (currentValue / criticalRaise).coerceIn(0.0, 1.0)
        this.lastValue = newValue

        return newValue
    }

    companion object
}
