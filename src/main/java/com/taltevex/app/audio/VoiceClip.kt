/*
 * Pairs voice samples with their rate, start time, clock segments and optional pitch trace.
 */
package com.taltevex.app.audio

import com.taltevex.app.music.PitchTrace

class VoiceClip(
    val samples: FloatArray,
    val sampleRate: Int,
    val startTime: Double,
    val clockSegments: List<ClockSegment>,
    val pitchTrace: PitchTrace? = null
)
