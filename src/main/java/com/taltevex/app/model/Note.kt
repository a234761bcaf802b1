/*
 * Holds one timed note and derives its end, whether it is pitched or scored, its score weight, and
 * the pitch it is drawn at.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

/** One note. */
@Serializable
data class Note(
    val start: Double,
    val duration: Double,
    val midi: Int,
    val lyric: String? = null,
    val lyricLineStart: Boolean? = null,
    val type: String? = null,
    val ultraStarLine: Int? = null,
) {
    val end: Double get() = start + duration
    /**
     * A null type counts as pitched.
     */
    val pitched: Boolean get() = type == null || type == ":" || type == "*"
    val scored: Boolean get() = pitched || type == "R" || type == "G"
    val scoreWeight: Double get() = if (type == "*" || type == "G") 2.0 else 1.0
    /**
     * Unpitched notes sit midway between the bounds using integer division, so min 60 and max 73
     * gives 66.
     */
    fun displayMidi(min: Int, max: Int): Int =
        if (pitched) midi else min + (max - min) / 2
}
