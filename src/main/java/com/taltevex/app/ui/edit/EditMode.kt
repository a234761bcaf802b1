package com.taltevex.app.ui.edit

/** What the editor edits: notes or lyrics. */
enum class EditMode { Note, Lyrics }
