package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

private val PITCH_NAMES = arrayOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")

fun noteName(midi: Int): String {
    val m = midi.mod(12)
    // Octave -1 starts at midi 0, so 60 gives C4; floor keeps negative midi in the right octave.
    val octave = floor(midi / 12.0).toInt() - 1
    return "${PITCH_NAMES[m]}$octave"
}

fun isBlackKey(midi: Int) =
    when (midi.mod(12)) { 1, 3, 6, 8, 10 -> true; else -> false }

// Deviation of a detected pitch from the equal-tempered grid, in cents.
// With wrap, octave errors are ignored and the result lies in (-600, 600].
fun centsDeviation(midi: Double, quantized: Int, wrap: Boolean): Double {
    val d = (midi - quantized) * 100
    // Double modulo keeps negatives in range: d = -1300 gives -100, d = 700 gives -500.
    return if (wrap) (((d % 1200) + 1200) % 1200).let { w -> if (w > 600) w - 1200 else w } else d
}

// Lowest and highest midi of the pitched notes.
fun pitchRange(notes: List<Note>): PitchRange {
    val pitched = notes.filter { it.pitched }
    // With no pitched notes a default range of 55 to 72 is returned.
    if (pitched.isEmpty()) return PitchRange(55, 72)
    return PitchRange(pitched.minOf { it.midi }, pitched.maxOf { it.midi })
}

// Pitch range padded by two semitones on each side and widened to at least 13 semitones.
fun paddedPitchRange(notes: List<Note>): PitchRange {
    if (notes.none { it.pitched }) return PitchRange(48, 72)
    val raw = pitchRange(notes)
    var low = raw.min - 2
    var high = raw.max + 2
    // Widening alternates, low side first: 60 to 62 padded is 58 to 64 (7 wide), then grows to 55
    // to 67.
    while (high - low + 1 < 13) {
        low--
        if (high - low + 1 < 13) high++
    }
    return PitchRange(low, high)
}

fun transposeNotes(notes: List<Note>, semitones: Int): List<Note> =
    if (semitones == 0) notes else notes.map { it.copy(midi = it.midi + semitones) }

fun formatTime(seconds: Double): String {
    // m:ss, e.g. 1:05
    val total = if (seconds.isFinite() && seconds > 0) seconds else 0.0
    val mins = floor(total / 60).toInt()
    val secs = floor(total % 60).toInt()
    return "$mins:${secs.toString().padStart(2, '0')}"
}

/**
 * Returns seconds per mapped unit over the window; windows of 1 second or less use 60 seconds.
 */
fun windowScale(timing: DoubleTransform?, windowSeconds: Double): Double {
    if (timing == null) return 0.0
    // Falls back to 0 when the mapped span is not positive or the result is not finite.
    val w = if (windowSeconds > 1) windowSeconds else 60.0
    val m0 = timing.mapValue(0.0)
    val m4 = timing.mapValue(w)
    val span = m4 - m0
    if (span <= 0) return 0.0
    val px = w / span
    return if (px.isFinite()) px else 0.0
}

// Beat times win over a tempo; null when neither gives a timing.
fun createTiming(bpm: Double?, gridOffsetSec: Double, beats: List<Double>?): DoubleTransform? =
    if (beats != null && beats.size >= 2) BeatArrayGrid(beats.toDoubleArray(), gridOffsetSec) else bpm?.takeIf { !(it <= 0) }
        ?.let { BeatGrid((60.0 / it), gridOffsetSec) }

/**
 * Thresholds are compared against the given value as is.
 */
fun gridDivision(secPerBeat: Double): Int =
    if (secPerBeat > 180) 8 else if (secPerBeat > 90) 4 else if (secPerBeat > 45) 2 else 1

// Grid lines from `from` up to `until`, each as (time, bar line, half-beat line).
// With `doubled` a line is added between beats; every `division`-th beat is a bar line.
fun buildGridLines(timing: DoubleTransform, division: Int, doubled: Boolean, from: Double, until: Double): List<Triple<Double, Boolean, Boolean>> {
    val perBeat = if (doubled) 2 else 1
    // The small epsilon keeps a line lying right on `from` despite rounding errors.
    val mapStart = timing.mapValue(from)
    // Index counts grid steps; with doubled, index 3 is beat 1.5.
    var i = ceil(mapStart * perBeat - 1e-6).toLong()
    val out = ArrayList<Triple<Double, Boolean, Boolean>>()
    while (true) {
        val time = timing.mapInverse(i / perBeat.toDouble())
        if (time >= until) break
        // Both modulo steps keep negative indices correct before the first beat.
        val beat = (i % perBeat + perBeat) % perBeat == 0L
        val major = beat && (floor(i / perBeat.toDouble()).toLong() % division + division) % division == 0L
        // Cap the number of lines.
        if (out.size > 100_000) break
        out.add(Triple(time, major, !beat))
        i++
    }
    return out
}

// Song length: end of the last note plus 2, at least 3.
fun songLength(notes: List<Note>) =
    max(3.0, (notes.maxOfOrNull { it.start + it.duration } ?: 0.0) + 2.0)
