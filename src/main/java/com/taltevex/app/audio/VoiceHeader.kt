/*
 * Serializable record of a sample rate, start time, clock segments and an optional pitch trace.
 */
package com.taltevex.app.audio

import com.taltevex.app.music.PitchTrace
import kotlinx.serialization.Serializable

/**
 * Because pitch defaults to null, decoding still succeeds when the serialized data omits it.
 */
@Serializable
data class VoiceHeader(
    val sampleRate: Int,
    val startTime: Double,
    val clock: List<ClockSegment>,
    val pitch: PitchTrace? = null,
)
