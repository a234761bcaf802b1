package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.test.Test
import kotlin.test.assertEquals

class SrtImportTest {
    @Test
    fun parsesCuesAndPutsTheirWordsOnNotes() {
        val cues = SrtParser.parse("1\n00:00:01,000 --> 00:00:02,000\n<i>Hello</i> world\n\n2\n00:00:03,500 --> 00:00:04,000\nagain\n")
        assertEquals(listOf(SrtCue(1.0, 2.0, "Hello world"), SrtCue(3.5, 4.0, "again")), cues)
        val notes = listOf(Note(1.0, 0.4, 60), Note(1.5, 0.4, 62), Note(3.5, 0.4, 64))
        val fit = SrtParser.align(notes, cues)
        assertEquals(listOf("Hello", "world", "again"), fit.notes.map { it.lyric?.trim() })
        assertEquals(listOf(true, null, true), fit.notes.map { it.lyricLineStart })
        assertEquals(2, fit.matchedCues)
    }
}
