/*
 * Durations of 60 or more, NaN or infinity exceed the limit, and confirmed durations are capped,
 * so 75.0 becomes 60.0.
 */
package com.taltevex.app

internal object DurationLimit {
    fun exceedsLimit(duration: Double): Boolean = !duration.isFinite() || duration >= 60.0

    fun clampDuration(
        duration: Double,
        confirmed: Boolean,
    ): Double = if (confirmed) {
        minOf(duration, 60.0)
    } else {
        duration
    }
}
