package com.taltevex.app.music

/** A MIDI note between two ticks. */
internal data class NoteSpan(val startTick: Long, val endTick: Long, val pitch: Int)
