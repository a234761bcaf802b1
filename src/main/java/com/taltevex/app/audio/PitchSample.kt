package com.taltevex.app.audio

/** A pitch reading in MIDI note units at a point in time. */
class PitchSample(val time: Double, val midi: Double)
