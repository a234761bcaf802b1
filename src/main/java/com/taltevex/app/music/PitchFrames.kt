/*
 * Scores how near a pitch sits to a key, and clips timed readings to a window.
 */
@file:JvmName("PitchFrames")

package com.taltevex.app.music

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

fun confidence(pitch: Double?, lastPitch: Double?, key: Int, tolerance: Double, flat: Boolean): Double {
    if (pitch == null) return 0.0
    var cents = abs(centsDeviation(pitch, key, flat))
    // A previous pitch that is close to this one and itself near the key lends its smaller
    // deviation.
    if (lastPitch != null && abs(pitch - lastPitch) <= 0.75 && abs(centsDeviation(lastPitch, key, flat)) <= tolerance * 0.7) {
        cents = min(cents, abs(centsDeviation(lastPitch, key, flat)))
    }
    val denom = max(tolerance, 1.0)
    // The score is 1 up to tolerance cents and reaches 0 at twice that: tolerance 20 and 30 cents
    // gives 0.5.
    return ((denom * 2 - cents) / denom).coerceIn(0.0, 1.0)
}

fun clipToWindow(frames: List<VoiceReading>, windowStart: Double, windowEnd: Double): List<VoiceReading> {
    return frames
        .filter { it.t > windowStart && it.from < windowEnd }
        .map {
            it.copy(
                t = min(it.t, windowEnd),
                from = max(it.from, windowStart)
            )
        }
        .filter { it.t > it.from }
}
