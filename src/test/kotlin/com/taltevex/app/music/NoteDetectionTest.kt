package com.taltevex.app.music

import com.taltevex.app.audio.createModelLoader
import kotlinx.coroutines.runBlocking
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlin.test.Test
import kotlin.test.assertEquals

class NoteDetectionTest {
    @Test
    fun findsTheNotesOfASineSongWithSwiftF0() {
        // At 16 kHz: A3 (MIDI 57) from 0.5 to 1.5 s, silence, then C4 (60) from 2 to 3 s.
        val rate = 16_000
        val samples = FloatArray(rate * 7 / 2) { i ->
            val t = i.toDouble() / rate
            val hz = when { t in 0.5..1.5 -> 220.0; t in 2.0..3.0 -> 261.63; else -> 0.0 }
            (0.5 * sin(2 * PI * hz * t)).toFloat()
        }
        val notes = runBlocking { transcribeNotes(createModelLoader(), samples) {} }
        assertEquals(listOf(57, 60), notes.map { it.midi })
        assertEquals(0.5, notes[0].start, 0.1)
        assertEquals(2.0, notes[1].start, 0.1)
        assertEquals(1.0, notes[1].duration, 0.15)
    }
}
