package com.taltevex.app.music

/**
 * A sung pitch sample at time t, with hit marking a match.
 */
data class PitchPoint(val t: Double, val midi: Double, val hit: Boolean)
