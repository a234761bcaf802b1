package com.taltevex.app.music

// A MIDI note with its onset and offset times; the offset can be set later.
class TimedNote(
    val isDrum: Boolean,
    val program: Int,
    val onset: Double,
    var offset: Double,
    val pitch: Int,
    val velocity: Int
)
