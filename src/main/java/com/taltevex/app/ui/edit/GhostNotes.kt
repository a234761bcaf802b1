package com.taltevex.app.ui.edit

import androidx.compose.ui.graphics.Color
import com.taltevex.app.model.Note

// Notes of another layer, with its name and an optional color.
data class GhostNotes(
    val layer: Int,
    val name: String,
    val color: Color?,
    val notes: List<Note>,
)
