package com.taltevex.app.audio

/** A played span: where it starts and ends in song time, its offset, tempo and pitch shift in semitones. */
data class PlaySpan(val start: Double, val end: Double, val offset: Double, val tempo: Double, val semitones: Double = 0.0)
