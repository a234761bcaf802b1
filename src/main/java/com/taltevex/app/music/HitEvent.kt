package com.taltevex.app.music

/** A [start]..[end] span at a MIDI note, with whether it was hit. */
class HitEvent(val start: Double, val end: Double, val midi: Int, val hit: Boolean)
