package com.taltevex.app.model

import kotlinx.serialization.Serializable

/** A named note sequence. */
@Serializable
data class NoteWorkspace(
    val id: String,
    val name: String,
    val notes: List<Note> = emptyList(),
    val ultraStarVoice: Int? = null,
)
