package com.taltevex.app.music

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlin.test.Test
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class TempoDetectorTest {
    @Test
    fun findsTheBeatOfASineSong() {
        // 12 s at 22050 Hz: a 60 ms 440 Hz note every half second (120 BPM) from 0.25 s.
        val rate = 22_050
        val samples = FloatArray(rate * 12) { i ->
            val t = i.toDouble() / rate - 0.25
            val inBeat = t - Math.floor(t / 0.5) * 0.5
            if (t >= 0 && inBeat < 0.06) (0.8 * sin(2 * PI * 440 * t)).toFloat() else 0f
        }
        val tempo = assertNotNull(detectTempo(samples, rate))
        assertTrue(abs(tempo.bpm - 120.0) < 1.0, "bpm ${tempo.bpm}")
        val phase = ((tempo.offset - 0.25) / 0.5 - Math.rint((tempo.offset - 0.25) / 0.5)) * 0.5
        assertTrue(abs(phase) < 0.06, "offset ${tempo.offset}")
    }
}
