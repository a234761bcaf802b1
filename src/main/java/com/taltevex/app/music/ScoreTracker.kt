package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Tracks the singing score for a fixed note list. Weight per note is duration times scoreWeight
 * for scored notes; line totals and the song total are kept in step with every recorded span.
 */
internal class ScoreTracker(
    private val notes: List<Note>,
) {
    private val noteScores = DoubleArray(notes.size)
    private val heardSlices = Array(notes.size) { mutableListOf<Slice>() }
    private val lineIndexOfNote = IntArray(notes.size)
    private val lineWeights = mutableListOf<Double>()
    private val lineHeard = mutableListOf<Double>()
    private val lineEnds = mutableListOf<Double>()
    private var totalWeight = 0.0
    private var heardWeight = 0.0
    private var heardUpTo = Double.NEGATIVE_INFINITY
    private var songEnd = 0.0
    private val lineCount: Int

    init {
        // A line starts where a note marks it; only when no note carries that mark does a gap of
        // 0.7 s after the previous notes start a new line.
        val hasLyricLines = notes.any { it.lyricLineStart == true }
        // Starts at -1 so the first note always opens line 0.
        var line = -1
        var previousEnd = Double.NEGATIVE_INFINITY
        notes.forEachIndexed { index, note ->
            if (line < 0 || note.lyricLineStart == true || !hasLyricLines && note.start - previousEnd >= 0.7) {
                line += 1
                lineWeights += 0.0
                lineHeard += 0.0
                lineEnds += note.start
            }
            lineIndexOfNote[index] = line
            // Negative durations count as zero and unscored notes add no weight, so a line of only
            // unscored notes has weight 0 and is left out of lineCount.
            val weight = note.duration.coerceAtLeast(0.0) * if (note.scored) note.scoreWeight else 0.0
            lineWeights[line] += weight
            totalWeight += weight
            lineEnds[line] = maxOf(lineEnds[line], note.end)
            previousEnd = maxOf(previousEnd, note.end)
            songEnd = maxOf(songEnd, note.end)
        }
        // Only lines with weight share the 1000 line points; with none, hasScoring() is false and
        // score() returns 0 before dividing.
        lineCount = lineWeights.count { it > 0.0 }
    }

    // Declared part has notes to sing → there is something to score.
    fun hasScoring(): Boolean = totalWeight > 0.0

    // The heard time has reached the end of the last note.
    fun isComplete(): Boolean = hasScoring() && heardUpTo >= songEnd - 1e-9

    // Advances the heard time; non-finite times are ignored.
    fun markHeardUpTo(time: Double) {
        if (time.isFinite()) heardUpTo = maxOf(heardUpTo, time)
    }

    // Records a heard span [from, to] of a note, in seconds on the song timeline. A pitched note is
    // hit when the rounded `pitch` (in MIDI notes) lies within a semitone of the note's pitch class;
    // an unpitched note takes `hit`. A span overlapping earlier ones replaces them there.
    fun recordHeard(index: Int, from: Double, to: Double, pitch: Double?, hit: Boolean) {
        val note = notes[index]
        // The span is clipped to the note; a span wholly outside it, or empty, changes nothing.
        val f = maxOf(from, note.start)
        val t = minOf(to, note.end)
        if (t <= f) return
        val heard = if (note.pitched) {
            // A missing pitch becomes NaN, which makes distance non-finite and so counts as a
            // miss.
            val rounded = pitch?.let { floor(it + 0.5) } ?: Double.NaN
            // Wraps the difference into -6..6 semitones, e.g. rounded 72 against midi 61:
            // (11+6)%12-6 = -1, a hit one octave off.
            val distance = ((rounded - note.midi + 6) % 12 + 12) % 12 - 6
            distance.isFinite() && abs(distance) <= 1.0
        } else hit
        // Unscored notes are dropped here, after the hit test, so they never affect any total.
        if (!note.scored) return
        // Earlier slices are cut back where the new one lies, so the slices stay disjoint.
        val kept = heardSlices[index].flatMap { s ->
            if (s.to <= f || s.from >= t) listOf(s) else buildList {
                if (s.from < f) add(s.copy (to = f))
                if (s.to > t) add(s.copy (from = t))
            }
        }
        heardSlices[index].clear()
        heardSlices[index].addAll(kept)
        heardSlices[index] += Slice(f, t, heard)
        var score = 0.0
        for (slice in heardSlices[index]) {
            score += if (slice.hit) (slice.to - slice.from) * note.scoreWeight else 0.0
        }
        // Only the change is added, so re-recording the same span never counts twice.
        val delta = score - noteScores[index]
        noteScores[index] = score
        heardWeight += delta
        lineHeard[lineIndexOfNote[index]] += delta
    }

    // Score on the 0-10000 scale: up to 9000 for the weighted heard share, plus up to 1000 shared
    // among the lines with weight, each counted only once the line has been fully heard.
    fun score(): Int {
        if (!hasScoring()) return 0
        var perLine = 0.0
        for (line in lineWeights.indices) {
            if (lineWeights[line] <= 0.0 || lineEnds[line] > heardUpTo + 1e-9) continue
            // Example: a line holding 10% of the weight averages 900 points, lowered by 2 to 898,
            // so a fully heard line reaches linePart 1 slightly early; values of 2 or less are
            // left as is.
            val lineAverage = (9000 * lineWeights[line] / totalWeight).let { if (it <= 2) it else it - 2 }
            val linePart = (9000 * lineHeard[line] / totalWeight / lineAverage).coerceIn(0.0, 1.0)
            perLine += 1000.0 / lineCount * linePart
        }
        // Example: 80% heard weight gives 7200, plus the line share; the sum is clamped to
        // 0..10000.
        return (9000 * heardWeight / totalWeight + perLine).roundToInt().coerceIn(0, 10000)
    }

    private data class Slice(val from: Double, val to: Double, val hit: Boolean)
}
