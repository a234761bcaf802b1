package com.taltevex.app.ui.edit

import com.taltevex.app.music.MidiNotePart

/** A loaded MIDI file: its name plus the note parts it contains. */
data class MidiImport(val fileName: String, val parts: List<MidiNotePart>) {
    /**
     * Stability marker read by composable callers.
     */
    companion object { const val stable = 8 }
}
