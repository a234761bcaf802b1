package com.taltevex.app.data

import com.taltevex.app.AudioDevice
import kotlinx.serialization.Serializable

/**
 * Selected output and input audio devices, their per-device delays keyed by name,
 * and an optional detector threshold in dB.
 */
@Serializable
data class DeviceChoice(
    val output: AudioDevice? = null,
    val input: AudioDevice? = null,
    val outputDelays: Map<String, Int> = emptyMap(),
    val inputDelays: Map<String, Int> = emptyMap(),
    val thresholdDb: Float? = null,
)
