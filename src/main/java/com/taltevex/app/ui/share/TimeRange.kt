/*
 * Clamps time windows into low..high. clampStart and clampEnd move one edge and keep the window at
 * least 5 s long and at most 90 s or its current length, whichever is larger.
 */
package com.taltevex.app.ui.share

import kotlin.math.max
import kotlin.math.min

/** Keeps time windows of at least 5 s within [low, high]. */
class TimeRange(private val low: Double, private val high: Double) {
    val span: Double get() = high - low

    fun clampWindow(start: Double, length: Double): Pair<Double, Double> {
        // If span is under 5 s, the length stays 5 and the start is pinned to low.
        val length = length.coerceIn(5.0, max(5.0, span))
        val start = start.coerceIn(low, max(low, high - length))
        return start to (start + length)
    }

    fun clampStart(value: Double, start: Double, end: Double): Double {
        val lowest = max(low, end - max(90.0, end - start))
        val highest = end - 5.0
        return value.coerceIn(lowest, max(lowest, highest))
    }

    fun clampEnd(value: Double, start: Double, end: Double): Double {
        val lowest = min(start + 5.0, high)
        val highest = min(start + max(90.0, end - start), high)
        return value.coerceIn(lowest, max(lowest, highest))
    }
}
