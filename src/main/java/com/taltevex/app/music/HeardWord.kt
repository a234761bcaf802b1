package com.taltevex.app.music

import kotlinx.serialization.Serializable

/**
 * A detected word with start and end times in seconds and optional syllable timing.
 */
@Serializable
data class HeardWord(
    val t0: Double,
    val t1: Double,
    val w: String,
    /** Per-syllable times in seconds. Null = no syllable hints. */
    val syllableTimes: List<Double>? = null,
    /** True when [syllableTimes] come from the recording's acoustic timing. */
    val acousticTiming: Boolean = false,
)
