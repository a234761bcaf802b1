package com.taltevex.app.audio

/**
 * One pitch estimate per [hop] seconds. [midi] holds the pitch in (fractional)
 * MIDI semitones. [first] is the time (seconds) of the first frame's centre.
 */
class PitchContour(val midi: FloatArray, val hop: Double, val first: Double) {
    /**
     * Frame i is centred at first + i * hop; e.g. first 0.01, hop 0.01 puts frame 3 at 0.04 s.
     */
    fun timeAt(i: Int): Double = first + i * hop
}
