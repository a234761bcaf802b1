package com.taltevex.app.music

/**
 * A sung pitch sample at [time], with hit marking a match.
 */
data class PitchPoint(val time: Double, val midi: Double, val hit: Boolean)
