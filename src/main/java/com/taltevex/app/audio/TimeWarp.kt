/*
 * Maps target times back to source times by linear interpolation between anchor pairs, keeping a
 * cursor so rising queries scan forward cheaply.
 */
package com.taltevex.app.audio

/** Piecewise-linear map from target times back to source times through anchor pairs. */
class TimeWarp(anchors: List<TimeRange>) {
    private val sourceTimes = DoubleArray(anchors.size) { anchors[it].from }
    private val targetTimes = DoubleArray(anchors.size) { anchors[it].to }
    private var cursor = 0

    val identity = anchors.all { kotlin.math.abs(it.from - it.to) < 2e-3 }

    fun warp(time: Double): Double {
        if (targetTimes.size < 2) return time
        // An earlier query resets the cursor and rescans from the first anchor.
        if (time < targetTimes[cursor]) cursor = 0
        // Times past the last anchor extrapolate along the final segment.
        while (cursor + 2 < targetTimes.size && time >= targetTimes[cursor + 1]) cursor++
        val span = targetTimes[cursor + 1] - targetTimes[cursor]
        if (span <= 0) return sourceTimes[cursor]
        return sourceTimes[cursor] + (time - targetTimes[cursor]) *
            (sourceTimes[cursor + 1] - sourceTimes[cursor]) / span
    }
}
