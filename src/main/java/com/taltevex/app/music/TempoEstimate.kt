/*
 * Immutable tempo result: bpm, offset and confidence, with optional beats and range.
 */
package com.taltevex.app.music

data class TempoEstimate(
    val bpm: Double,
    val offset: Double,
    val confidence: Double,
    val beats: List<Double>? = null,
    val range: Pair<Double, Double>? = null
)
