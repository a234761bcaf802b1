package com.taltevex.app.ui.share

/** Maps times through [timeline], shifted by [offset]. */
class TimelineMapper(private val timeline: TimeWarpCurve, private val offset: Float) {

    /**
     * Moves time along the timeline by extra minus offset; with extra equal to offset the time
     * comes back unchanged.
     */
    fun apply(time: Double, extra: Float): Double =
        timeline.at(timeline.positionOf(time) + (extra - offset))

    /**
     * Offset plays no part here, so this inverts apply only when offset is zero.
     */
    fun undo(time: Double, extra: Float): Double =
        timeline.at(timeline.positionOf(time) - extra)

    /** Offset plus the timeline distance from [first] to [second]. */
    fun between(first: Double, second: Double): Float =
        (offset + (timeline.positionOf(second) - timeline.positionOf(first))).toFloat()
}

// The names the sing screen's note band calls the mapper under.

fun TimelineMapper.xAt(first: Double, second: Double): Float = between(first, second)

fun TimelineMapper.valueAt(time: Double, extra: Float): Double = apply(time, extra)

fun TimelineMapper.shiftTimeBack(time: Double, extra: Float): Double = undo(time, extra)
