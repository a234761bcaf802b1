package com.taltevex.app.music

/**
 * A timed span of lyric words with its singing accuracy.
 */
class SungWord(
    val start: Double,
    val end: Double,
    val text: String,
    val displayAccuracy: Double,
    val attemptRatio: Double
) {
    val weightedAccuracy: Double get() = displayAccuracy * attemptRatio
    /**
     * Sung below one half counts as skipped; weightedAccuracy scales accuracy by the same value.
     */
    val skipped: Boolean get() = attemptRatio < 0.5
}
