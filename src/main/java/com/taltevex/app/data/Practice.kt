package com.taltevex.app.data

import kotlinx.serialization.Serializable

/**
 * Practice-mode state for a session:
 *
 *  1. [startHidden] — open the session blank (default off).
 *  2. [takes] — a set of tries.
 *  3. [ranges] — marked ranges of the recording.
 */
@Serializable
data class Practice(
    val takes: List<PracticeTake> = emptyList(),
    val ranges: List<RangeMark> = emptyList(),
    val startHidden: Boolean = false,
)
