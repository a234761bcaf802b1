package com.taltevex.app.ui.share

class TimeWarpCurve(
    private val startTime: Double,
    private val positions: DoubleArray, // one sample every 1/FPS seconds from startTime
    private val speed: Double,
) {
    /** The renderer passes the base speed as the label font size in px per second. */
    constructor(startTime: Double, positions: DoubleArray, speed: Float) : this(startTime, positions, speed.toDouble())

    /**
     * Linear interpolation between samples; e.g. idx 2.25 gives positions[2] plus a quarter of the
     * gap to positions[3].
     */
    fun positionAt(time: Double): Double {
        val idx = (time - startTime) * FPS
        val last = positions.size - 1
        return when {
            // Outside the sampled range the position moves at the base speed.
            idx <= 0 -> (time - startTime) * speed
            // Past the last sample, extrapolates from positions[last] at base speed so the curve
            // stays continuous.
            idx >= last -> positions[last] + (time - startTime - last.toDouble() / FPS) * speed
            else -> {
                val i = idx.toInt()
                positions[i] + (positions[i + 1] - positions[i]) * (idx - i)
            }
        }
    }

    fun timeAt(position: Double): Double {
        val last = positions.size - 1
        when {
            // Inverse of positionAt; positions[0] is treated as 0, matching positionAt's
            // base-speed branch before startTime.
            position <= 0 -> return startTime + position / speed
            position >= positions[last] -> {
                return startTime + last.toDouble() / FPS + (position - positions[last]) / speed
            }
        }
        // Binary search; assumes positions is nondecreasing.
        var lo = 0
        var hi = last
        // Keeps positions[lo] <= position < positions[hi], ending with hi = lo + 1.
        while (hi - lo > 1) {
            val mid = (lo + hi) / 2
            if (positions[mid] <= position) lo = mid else hi = mid
        }
        val span = positions[hi] - positions[lo]
        // A flat span (equal samples) maps to the segment start rather than dividing by zero.
        val frac = if (span > 0) (position - positions[lo]) / span else 0.0
        return startTime + (lo + frac) / FPS
    }
}

private const val FPS = 120

// The names TimelineMapper reads the curve under.

internal fun TimeWarpCurve.at(position: Double): Double = timeAt(position)

internal fun TimeWarpCurve.positionOf(time: Double): Double = positionAt(time)
