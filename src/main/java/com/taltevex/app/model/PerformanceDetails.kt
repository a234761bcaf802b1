/*
 * Holds one performance as an immutable value that kotlinx.serialization can encode and decode,
 * with its notes, settings and score.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

/**
 * Because sharedAt and part have defaults, input without those keys still decodes, and each then
 * becomes an empty string.
 */
@Serializable
data class PerformanceDetails(
    val id: String,
    val name: String,
    val singer: String,
    val notes: List<Note>,
    val tempo: Double,
    val transpose: Int,
    val tolerance: Double,
    val ignoreOctave: Boolean,
    val score: PerformanceScore,
    val voiceUrl: String,
    val sharedAt: String = "",
    val part: String = "",
)
