package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class LiveScoringTest {
    private val notes = listOf(Note(0.0, 1.0, 60, "la", true), Note(1.0, 1.0, 62, "la"))

    /** Feeds readings every 20 ms, as the live loop does, singing [sung] for each note. */
    private fun sing(sung: (Double) -> Double?) = Melody(notes).apply {
        for (k in 1..100) update(k / 50.0, sung(k / 50.0), 0.02, true)
    }

    @Test
    fun scoresInTuneSingingFully() {
        val melody = sing { if (it <= 1.0) 60.2 else 61.9 }
        assertTrue(melody.guide.shift > 9500, "score ${melody.guide.shift}")
        assertTrue(melody.guide.voiced)
        assertTrue(melody.noteAccuracy(0)!! > 0.9 && melody.noteAccuracy(1)!! > 0.9)
    }

    @Test
    fun missesANoteSungAMinorThirdOff() {
        val melody = sing { if (it <= 1.0) 60.0 else 65.0 }
        assertTrue(melody.guide.shift in 4000..5500, "score ${melody.guide.shift}")
        assertTrue(melody.noteAccuracy(1)!! < 0.1)
    }
}
