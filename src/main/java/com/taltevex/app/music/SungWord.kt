package com.taltevex.app.music

/**
 * A timed span of lyric words with its singing accuracy.
 */
class SungWord(
    val start: Double,
    val end: Double,
    val words: String,
    val accuracy: Double,
    private val sung: Double
) {
    val weightedAccuracy: Double get() = accuracy * sung
    /**
     * Sung below one half counts as missed; weightedAccuracy scales accuracy by the same value.
     */
    val isMissed: Boolean get() = sung < 0.5
}
