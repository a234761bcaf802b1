/*
 * A serializable container pairing a version, default 1, with readings.
 */
package com.taltevex.app.music

import kotlinx.serialization.Serializable

@Serializable
data class PitchTrace(
    val version: Int = 1,
    val frames: List<VoiceReading>,
)
