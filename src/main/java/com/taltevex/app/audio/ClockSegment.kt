/*
 * Holds one serializable clock state: times, a playing flag, tempo and semitone shift.
 */
package com.taltevex.app.audio

import kotlinx.serialization.Serializable

@Serializable
data class ClockSegment(
    val from: Double,
    val at: Double,
    val songTime: Double,
    val playing: Boolean,
    val tempo: Double,
    val semitones: Double,
)
