package com.taltevex.app.music

/**
 * One hyphenated piece of a cue's text, with the index of the word it came from.
 */
internal data class SrtPiece(val word: Int, val text: String)
