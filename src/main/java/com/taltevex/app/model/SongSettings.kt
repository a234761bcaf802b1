/*
 * Groups optional settings into one record that kotlinx.serialization can encode and decode.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding input that lacks a key gives null for that property
 * instead of failing, and SongSettings() with no arguments leaves every setting unset.
 */
@Serializable
data class SongSettings(
    val tempo: Double? = null,
    val transpose: Int? = null,
    val tolerance: Double? = null,
    val ignoreOctave: Boolean? = null,
    val zoom: Double? = null,
    val playerNoteText: Boolean? = null,
    val playerLyrics: String? = null,
    val playerBackingOn: Boolean? = null,
    val playerClickOn: Boolean? = null,
    val playerClickVol: Double? = null,
    val playerWeakBeats: Boolean? = null,
    val playerGuide: Boolean? = null,
    val playerPianoVol: Double? = null,
    val playerBackingVol: Double? = null,
    val playerTracks: Map<String, TrackMix>? = null,
    val playerPart: String? = null,
    val playerSnippets: List<Snippet>? = null,
    val playerVoice: String? = null
)
