/*
 * Holds one lyric phrase: its time span, the silence before it, its syllables, and a bar number
 * that is null without song timing.
 */
package com.taltevex.app.music

data class Phrase(
    val start: Double,
    val end: Double,
    val lead: Double,
    val bar: Int?,
    val syllables: List<Syllable>,
)
