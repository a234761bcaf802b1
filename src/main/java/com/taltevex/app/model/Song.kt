package com.taltevex.app.model

import kotlinx.serialization.Serializable

/** One song as the server sends it (`GET /api/songs/{id}`) or as a local project gives it. */
@Serializable
data class Song(
    val title: String,
    val artist: String = "",
    val bpm: Double? = null,
    val gridOffset: Double? = null,
    val beats: List<Double>? = null,
    val beatsPerBar: Int? = null,
    val notes: List<Note> = emptyList(),
    val media: SongMedia? = null,
    val notesOnly: Boolean = false,
    val tracks: List<SongTrack>? = null,
    val settings: SongSettings? = null,
    val audioUrl: String? = null,
    val stemsUrl: String? = null,
)
