/*
 * Records the results of one sung take of a song, serializable with kotlinx.serialization.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

/**
 * The pitch range and voice fields default to null when absent.
 */
@Serializable
data class TakeReport(
    val songId: String,
    val accuracy: Double,
    val sungSeconds: Double,       // vocal time
    val notesHit: Int,
    val notesSung: Int,
    val lowestMidi: Int? = null,
    val highestMidi: Int? = null,
    val voiceId: String? = null,
    val localDate: String,
)
