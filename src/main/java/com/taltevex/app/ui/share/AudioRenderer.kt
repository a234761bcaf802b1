package com.taltevex.app.ui.share

import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.model.Note
import com.taltevex.app.music.Melody
import com.taltevex.app.music.PitchPoint
import com.taltevex.app.music.VoiceReading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.buffer
import kotlin.math.roundToInt

/**
 * Renders [duration] seconds of [notes] from [start] with the cached engine, while holding
 * its mutex.
 */
suspend fun renderAudio(
    notes: List<Note>,
    piano: Path?,
    start: Double,
    duration: Double,
    sampleRate: Int,
    highPass: Float,
): PcmAudio = EngineCache.mutex.withLock {
    // Negative durations give zero frames and an empty result.
    val total = (duration * sampleRate).roundToInt().coerceAtLeast(0)
    val left = FloatArray(total)
    val right = FloatArray(total)
    val engine = EngineCache.obtainEngine(sampleRate, piano)
    engine.pause()
    // One extra second past the window lets the last frames render without reaching the song's
    // end.
    engine.setDuration(start + duration + 1)
    engine.setNotes(
        notes.map { it.start }.toDoubleArray(),
        notes.map { it.duration }.toDoubleArray(),
        notes.map { it.midi }.toIntArray(),
    )
    engine.setPiano(true, highPass)
    // Notes, piano and position are set before play while the mutex is held, so no other render
    // can change them mid-export.
    engine.seek(start)
    engine.play()

    val maxFrames = 4096
    val stereo = FloatArray(maxFrames * 2)
    var done = 0
    while (done < total) {
        // The last block is shorter: 10000 frames render as 4096, 4096, 1808.
        val n = minOf(maxFrames, total - done)
        // The engine renders interleaved stereo frames.
        engine.render(stereo, n)
        for (i in 0 until n) {
            left[done + i] = stereo[i * 2]
            right[done + i] = stereo[i * 2 + 1]
        }
        done += n
    }
    engine.pause()
    PcmAudio(left, right, sampleRate)
}

/**
 * Renders [durationSeconds] seconds from [startSeconds] with a fresh engine set up by
 * [configure], on the default dispatcher.
 */
suspend fun renderWithEngine(
    sampleRate: Int,
    tempoRatio: Double,
    semitones: Int,
    songDuration: Double,
    startSeconds: Double,
    durationSeconds: Double,
    configure: (NativeEngine) -> Unit,
): PcmAudio = withContext(Dispatchers.Default) {
    val total = (durationSeconds * sampleRate).roundToInt().coerceAtLeast(0)
    val left = FloatArray(total)
    val right = FloatArray(total)
    val engine = NativeEngine(sampleRate)
    try {
        configure(engine)
        // The song length is not scaled by tempo, unlike the seek position.
        engine.setDuration(songDuration + 1)
        engine.setTempo(tempoRatio)
        engine.setSemitones(semitones)
        // The start is multiplied by tempoRatio before seeking.
        engine.seek(startSeconds * tempoRatio)
        engine.play()

        val maxFrames = 4096
        val stereo = FloatArray(maxFrames * 2)
        var done = 0
        while (done < total) {
            // Cancellation is checked once per block; the finally still closes the engine.
            ensureActive()
            val n = minOf(maxFrames, total - done)
            engine.render(stereo, n)
            for (i in 0 until n) {
                left[done + i] = stereo[i * 2]
                right[done + i] = stereo[i * 2 + 1]
            }
            done += n
        }
        engine.pause()
    } finally {
        engine.close()
    }
    PcmAudio(left, right, sampleRate)
}

/** Samples each note with a positive duration every [step] seconds, from its start to its end. */
fun sampleNotes(notes: List<Note>, step: Double = 0.02): List<PitchPoint> {
    val points = mutableListOf<PitchPoint>()
    for (note in notes) {
        // Zero or negative durations yield no points.
        if (note.duration <= 0.0) continue
        var t = note.start
        // The end point is included when the steps land on it; float accumulation may drop it.
        while (t <= note.start + note.duration) {
            points += PitchPoint(t, note.midi, true)
            t += step
        }
    }
    return points
}

/** The notes, sorted by start, as readings every 0.04 s plus one at each note's end. */
fun toVoiceReadings(notes: List<Note>): List<VoiceReading> {
    val out = mutableListOf<VoiceReading>()
    for (n in notes.sortedBy { it.start }) {
        val end = n.start + n.duration
        // The first reading is 0.04 s after the start; the 1e-9 margin keeps a reading from
        // landing on the end.
        var t = n.start + 0.04
        while (t < end - 1e-9) {
            out += VoiceReading(t, n.midi.toDouble()); t += 0.04
        }
        // The end reading carries the time of the last reading before it (or the note's start).
        out += VoiceReading(end, n.midi.toDouble(), heldSince = t - 0.04)
    }
    return out
}

/** Each change of the target note while [readings] are fed in, as `(time, midi)`. */
fun detectChanges(
    notes: List<Note>,
    readings: List<VoiceReading>,
    guideTolerance: Double,
    chordal: Boolean,
): List<Pair<Double, Int>> {
    val melody = Melody(notes)
    melody.setTolerance(guideTolerance)
    melody.setChordal(chordal)
    // Returns nothing when the melody has no target note before any reading.
    if (!melody.target().hasNote) return emptyList()
    val changes = mutableListOf<Pair<Double, Int>>()
    var last = Double.NEGATIVE_INFINITY
    var note = -1
    for (reading in readings) {
        // A gap over 0.12 s between readings, including before the first one, restarts the melody.
        if (reading.t - last > 0.12) melody.restart()
        melody.feed(reading)
        last = reading.t
        val now = melody.target().midi
        // Only changes are recorded, so the first reading always adds an entry since note starts
        // at -1.
        if (now != note) { note = now; changes += reading.t to now }
    }
    return changes
}

/**
 * Writes a small header and then the samples as interleaved 16-bit little-endian stereo,
 * calling [advance] before each block.
 */
fun writePcm(
    path: Path, left: FloatArray, right: FloatArray, sampleRate: Int,
    advance: () -> Unit,
) {
    // Extra samples in the longer channel are dropped.
    val frames = minOf(left.size, right.size)
    val chunk = 4096
    val bytes = ByteArray(chunk * 4) // four bytes per stereo frame
    FileSystem.SYSTEM.sink(path).buffer().use { sink ->
        sink.writeIntLe(0x4D43_5048) // format magic
        sink.writeIntLe(sampleRate)
        sink.writeIntLe(2)           // channels
        sink.writeIntLe(frames)
        var offset = 0
        while (offset < frames) {
            advance()
            val n = minOf(chunk, frames - offset)
            for (i in 0 until n) {
                // Samples are clamped to [-1, 1] and scaled, so 0.5 becomes 16384 (rounded).
                val l = (left[offset + i].coerceIn(-1f, 1f) * 32767).roundToInt()
                val r = (right[offset + i].coerceIn(-1f, 1f) * 32767).roundToInt()
                // Low byte first, then high byte, giving little-endian 16-bit samples.
                bytes[i * 4] = l.toByte(); bytes[i * 4 + 1] = (l ushr 8).toByte()
                bytes[i * 4 + 2] = r.toByte(); bytes[i * 4 + 3] = (r ushr 8).toByte()
            }
            sink.write(bytes, 0, n * 4)
            offset += n
        }
    }
}

// The forms the sampling helpers build points and readings in.

private fun PitchPoint(time: Double, midi: Int, hit: Boolean) = PitchPoint(time, midi.toDouble(), hit)

private fun VoiceReading(t: Double, midi: Double?, heldSince: Double) = VoiceReading(t, midi, from = heldSince)
