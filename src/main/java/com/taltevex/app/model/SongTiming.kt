package com.taltevex.app.model

// Timing data of a song: a tempo (bpm) or a list of beat times, plus the grid
// offset and the beats per bar.
data class SongTiming(
    val bpm: Double?,
    val gridOffset: Double,
    val beats: List<Double>?,
    val beatsPerBar: Int,
)
