package com.taltevex.app.audio

import com.taltevex.app.DesktopPlatform
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import java.io.File
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Runs against the engine library in -Dtaltevex.engine.dir (stubs/native/build.sh). */
class NativeEngineTest {
    init { DesktopPlatform.loadNativeAudio() }

    private val dir = File(System.getProperty("java.io.tmpdir"), "taltevex-engine-test").apply { mkdirs() }

    /** A stereo WAV of [seconds] of a sine at [hz], written by the app's own WAV writer. */
    private fun sineWav(name: String, hz: Double, seconds: Double, rate: Int = 44_100): File {
        val wave = FloatArray((seconds * rate).toInt()) { (0.5 * sin(2 * PI * hz * it / rate)).toFloat() }
        return File(dir, name).apply { writeBytes(stereoWav(wave, wave, rate)) }
    }

    @Test
    fun decodesASongToItsCacheAndPlaysIt() {
        val wav = sineWav("song.wav", 440.0, 2.0, 22_050)
        val (left, right) = decode(wav.toOkioPath(), File(dir, "decode").toOkioPath())
        assertEquals(88_200, left.size)
        assertEquals(left[1000], right[1000])
        val pcm = File(dir, "song.pcm").toOkioPath()
        assertEquals(0, NativeEngine.decode(wav.toOkioPath(), pcm, 0))
        val clip = AudioClip(pcm)
        assertEquals(22_050, clip.sampleRate)
        assertEquals(2.0, clip.durationSeconds, 1e-3)
        assertTrue(NativeEngine.decode(File(dir, "missing.mp3").toOkioPath(), pcm, 0) != 0)

        val engine = NativeEngine(48_000)
        try {
            assertTrue(engine.start())
            assertTrue(engine.setTrack(0, clip.path))
            engine.setDuration(clip.durationSeconds)
            engine.seek(1.5)
            engine.play()
            Thread.sleep(200)
            assertTrue(engine.playing)
            assertTrue(engine.position in 1.6..1.9, "position ${engine.position}")
            Thread.sleep(500)
            assertTrue(!engine.playing && engine.consumeEnded())
            assertEquals(2.0, engine.position)
            assertEquals(44, NativeEngine.waveform(pcm, 22, 1000).size)
        } finally {
            engine.close()
            FileSystem.SYSTEM.delete(pcm)
        }
    }

    @Test
    fun hearsThePitchOfTheMicrophoneAndRecordsATake() {
        System.setProperty("taltevex.mic", sineWav("mic.wav", 220.0, 1.0, 48_000).path)
        val engine = NativeEngine(48_000)
        try {
            engine.setDuration(30.0)
            engine.seek(5.0)
            engine.play()
            assertTrue(engine.micStart())
            val startedAt = engine.position
            engine.recordStart()
            Thread.sleep(400)
            val take = engine.recordStop()
            val readings = engine.pollPitch()
            assertTrue(readings.size >= 10, "${readings.size} readings")
            val voiced = readings.drop(3)
            assertTrue(voiced.all { it.playing && abs(it.midi!! - 57.0) < 0.2 }, "$voiced")
            assertTrue(voiced.zipWithNext().all { (a, b) -> b.songTime > a.songTime && b.songTime in 5.0..7.0 })
            assertTrue(engine.micLevel > 0.3f)

            val clip = restoreVoiceClip(take)!!
            assertTrue(take.samples.size in 14_400..48_000, "${take.samples.size} samples")
            assertEquals(startedAt, clip.clockSegments.first().songTime, 0.05)
            // The take holds the microphone's sine and plays back at the song time it was sung.
            assertEquals(startedAt, playedSpans(decodeRecording(encodeRecording(clip))).first().start, 0.05)
        } finally {
            engine.close()
            System.clearProperty("taltevex.mic")
        }
    }
}
