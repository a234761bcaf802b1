package com.taltevex.app.music

/** The line's text, in the form the sing screen's dialogs call. */
fun Phrase.toText(): String = toText(this)

