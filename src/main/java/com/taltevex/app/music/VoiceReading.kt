package com.taltevex.app.music

import kotlinx.serialization.Serializable

/**
 * A single voice reading at time [t].
 *
 * - [midi] is the pitch estimate; null means no voiced evidence at [t].
 * - [voiceActive] defaults to whether [midi] is non-null.
 * - [from] defaults to 40 ms before [t], clamped at zero.
 * - [center] defaults to [midi].
 */
@Serializable
data class VoiceReading(
    val t: Double,
    val midi: Double?,
    val voiceActive: Boolean = midi != null,
    val from: Double = (t - 0.04).coerceAtLeast(0.0),
    val center: Double? = midi,
)
