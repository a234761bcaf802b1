package com.taltevex.app.music

/**
 * A lyric syllable timed by [start] and [end].
 */
data class Syllable(
    var text: String,
    val start: Double,
    var end: Double,
    private val index: Int,
    var joined: Boolean
)
