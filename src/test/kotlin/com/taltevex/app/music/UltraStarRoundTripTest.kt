package com.taltevex.app.music

import kotlin.test.Test
import kotlin.test.assertEquals

class UltraStarRoundTripTest {
    private val text = "#TITLE:Test\n#ARTIST:Me\n#BPM:300\n#GAP:1000\n" +
        ": 0 4 0 Hel\n: 4 4 2 lo\n- 10\n* 12 4 4 world\nE\n"

    @Test
    fun importsAndExportsBack() {
        val song = parseUltraStar(text.encodeToByteArray())
        // A beat at 300 BPM is 60 / (300 * 4) = 0.05 s, after the 1 s gap.
        assertEquals(listOf(1.0, 1.2, 1.6), song.notes.map { it.start })
        assertEquals(listOf(60, 62, 64), song.notes.map { it.midi })
        assertEquals(listOf("Hel-", "lo", "world"), song.notes.map { it.lyric })
        assertEquals(true, song.notes[2].lyricLineStart)
        assertEquals("*", song.notes[2].type)

        fun write(notes: List<com.taltevex.app.model.Note>) = writeUltraStar(
            song.title, song.artist, song.bpm, notes, null, song.workspaces.map { it.copy(notes = notes) }, song.document)
        assertEquals(text, write(song.notes))
        val moved = song.notes.mapIndexed { i, n -> if (i == 1) n.copy(start = n.start + 0.1) else n }
        assertEquals(text.replace(": 4 4 2 lo", ": 6 4 2 lo"), write(moved))
    }
}
