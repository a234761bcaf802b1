package com.taltevex.app.audio

/** Одно измерение голоса. */
data class PitchReading(
    /** Время песни в момент измерения. */
    val songTime: Double,
    /** Играла ли тогда песня. */
    val playing: Boolean,
    /** Высота в номерах MIDI или null. */
    val midi: Double?,
    val clarity: Float,
    val volume: Float,
)
