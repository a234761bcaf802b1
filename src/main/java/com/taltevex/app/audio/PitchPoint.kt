package com.taltevex.app.audio

/** A timed melody point: [time] in seconds, [midi] semitone value. */
class PitchPoint(val time: Double, val midi: Double)
