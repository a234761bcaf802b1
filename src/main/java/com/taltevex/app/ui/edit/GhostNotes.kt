package com.taltevex.app.ui.edit

import androidx.compose.e.i.o
import com.taltevex.app.model.Note

// Notes of another layer, with its name and an optional color.
data class GhostNotes(
    val layer: Int,
    val name: String,
    val color: o?,
    val notes: List<Note>,
)
