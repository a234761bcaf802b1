package com.taltevex.app.audio

/**
 * Per-frame pitch and voiced (sung) flag.
 */
internal class PitchTrack(val pitches: IntArray, val voiced: BooleanArray)
