package com.taltevex.app.audio

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class VoiceRecordingTest {
    private val rate = 16_000
    private val samples = FloatArray(rate) { (0.5 * sin(2 * PI * 220 * it / rate)).toFloat() }
    // Recorded from song time 2 s at normal speed, then from 10 s after 0.6 s.
    private val clip = VoiceClip(samples, rate, 0.0, listOf(
        ClockSegment(0.0, 0.0, 2.0, true, 1.0, 0.0),
        ClockSegment(0.6, 0.6, 10.0, true, 1.0, 2.0)))

    @Test
    fun roundTripsTheRecordingFormat() {
        val bytes = encodeRecording(clip)
        assertEquals("HNV1", bytes.copyOfRange(0, 4).decodeToString())
        val back = decodeRecording(bytes)
        assertEquals(rate, back.sampleRate)
        assertEquals(clip.clockSegments, back.clockSegments)
        assertTrue(samples.indices.all { abs(samples[it] - back.samples[it]) < 1e-4f })
        assertEquals(listOf(PlaySpan(2.0, 2.6, 0.0, 1.0, 0.0), PlaySpan(10.0, 10.4, 0.6, 1.0, 2.0)), playedSpans(back))
        val (song, shift) = renderSongTimeline(back)
        assertEquals((10.4 * rate).toInt() + 1, song.size)
        assertEquals(samples[rate * 6 / 10 + 100], song[10 * rate + 100], 1e-4f)
        assertEquals(0f, song[5 * rate])
        assertEquals(0.0, shift)
    }

    @Test
    fun rejectsAHeaderOutOfRange() {
        val bad = encodeRecording(VoiceClip(samples, 1000, 0.0, clip.clockSegments))
        assertFailsWith<IllegalArgumentException> { decodeRecording(bad) }
        assertFailsWith<IllegalArgumentException> { decodeRecording("HNV2".encodeToByteArray() + ByteArray(20)) }
    }
}
