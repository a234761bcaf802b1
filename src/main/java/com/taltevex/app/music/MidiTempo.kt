package com.taltevex.app.music

// A tempo change: microseconds per beat from the given tick on.
internal data class MidiTempo(val tick: Long, val usPerBeat: Int)
