package com.taltevex.app.music

// A named MIDI part with its notes in ticks.
internal data class MidiTickPart(val name: String, val notes: List<NoteSpan>)
