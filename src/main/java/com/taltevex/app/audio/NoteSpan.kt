package com.taltevex.app.audio

/** A timed note: from [start] to [end], [midi] semitone value. */
class NoteSpan(val start: Double, val end: Double, val midi: Double)
