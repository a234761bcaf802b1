package com.taltevex.app.ui.edit

// ─── Cursor ────────────────────────────────────────────────────────────────

/** Cursor position: time, scroll and an optional sung pitch. */
class CursorPosition(val time: Double, val scroll: Double, val sungMidi: Double? = null)
