package com.taltevex.app.music

// A lyric line being built: its timing, text, count and syllables.
internal class LyricLine(
    val start: Double,
    var end: Double,
    val lead: Double,
    val lineStart: Boolean,
    var text: String = "",
    var count: Int = 0,
    val syllables: MutableList<Syllable> = mutableListOf(),
)
