package com.taltevex.app.data

import kotlinx.serialization.Serializable

/** Model selections; `language` defaults to "auto". */
@Serializable
data class ModelChoices(
    val splitter: String? = null,
    val notes: String? = null,
    val lyrics: String? = null,
    val language: String = "auto",
    val detectNotes: Boolean = true,
    val detectWords: Boolean? = null,
    val compareNotes: List<String> = emptyList(),
    val splitQuick: Boolean = false,
    val splitGentle: Boolean = true,
)
