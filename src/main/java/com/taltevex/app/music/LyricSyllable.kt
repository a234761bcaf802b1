/*
 * Pairs an optional lyric text with a flag marking a line start.
 */
package com.taltevex.app.music

internal data class LyricSyllable(
    val lyric: String?,
    val lineStart: Boolean,
)
