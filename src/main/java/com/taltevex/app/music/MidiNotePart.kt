package com.taltevex.app.music

import com.taltevex.app.model.Note

// A named part of a MIDI file with its notes.
data class MidiNotePart(val name: String, val notes: List<Note>)
