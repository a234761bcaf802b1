package com.taltevex.app.ui.edit

/** A syllable's text and whether it begins a line. */
data class SyllableEdit(
    val text: String,
    val lineStart: Boolean,
)
