/*
 * Refines a list of detected notes against an RMS envelope, a time-sorted list of vocal attacks
 * and a pitch track, all fixed when a NoteRefiner is built. trimNotes drops notes that are quiet
 * relative to their surroundings, snaps each start to a strong nearby attack and splits notes at
 * rearticulations. alignNotes sorts the notes, snaps starts, trims silent tails, corrects midi
 * from the pitch median and splits at internal attacks or phrase onsets. Both passes finish by
 * shortening notes that overlap the next one. Instances come from the companion analyze functions,
 * which run VocalAnalysisTask on Dispatchers.Default.
 */
package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class NoteRefiner(
    private val offset: Double,
    private val rms: FloatArray,
    private val attacks: List<VocalAttack>,
    private val pitch: FloatArray
) {
    // RMS frames are spaced 10 ms apart, starting at the analysis offset.
    private fun timeToIndex(time: Double): Int {
        // Example: with offset 1.0, time 1.234 gives 23.4 frames, rounded to 23; times outside the
        // track clamp to the first or last frame, and max(0, …) keeps the bounds valid when rms is
        // empty.
        val i = ((time - offset) / 0.01).roundToInt()
        return i.coerceIn(0, max(0, rms.lastIndex))
    }

    private fun maxRmsBetween(start: Double, end: Double): Float {
        val a = timeToIndex(start); val b = timeToIndex(end)
        // Both end frames are included in the range.
        return (a..b).maxOf { rms[it] }
    }

    fun trimNotes(notes: List<Note>): List<Note> {
        if (rms.isEmpty()) return notes
        val out = ArrayList<Note>(notes.size)
        var attackCursor = 0
        for (n0 in notes) {
            // Looks 0.85 s beyond each side of the note.
            val surrounding = maxRmsBetween(n0.start - 0.85, n0.end + 0.85)
            val own = maxRmsBetween(n0.start, n0.end)
            // A soft start means the span 35–140 ms before the note is below 18% of its own peak
            // while the first 60 ms reach 65% of it; such notes survive even when they are quiet
            // overall.
            val softStartAttack = n0.start - offset >= 0.14 &&
                maxRmsBetween(n0.start - 0.14, n0.start - 0.035) < own * 0.18f &&
                maxRmsBetween(n0.start, n0.start + 0.06) >= own * 0.65f
            // Example: with a surrounding peak of 1.0 and an own peak of 0.25, the note is dropped
            // unless it has a soft start.
            if (own < surrounding * 0.3f && !softStartAttack) continue

            // The cursor only moves forward, so this relies on attacks and notes both ascending in
            // time.
            while (attackCursor < attacks.size && attacks[attackCursor].time < n0.start - 0.07) attackCursor++
            var segmentStart = n0.start
            // A new start must be at least 100 ms after the start of the previously emitted note.
            val lower = out.lastOrNull()?.let { it.start + 0.1 } ?: (n0.start - 0.07)
            var bestDistance = 0.07
            for (i in attackCursor until attacks.size) {
                val a = attacks[i]
                if (a.time > n0.start + 0.07) break
                val distance = abs(a.time - n0.start)
                // The closest attack within 70 ms wins, and it must leave at least 100 ms before
                // the note end.
                if (a.strength >= 0.72 && distance < bestDistance && a.time >= lower && a.time <= n0.end - 0.1) {
                    bestDistance = distance
                    segmentStart = a.time
                }
            }

            var pieceStart = segmentStart
            for (i in attackCursor until attacks.size) {
                val a = attacks[i]
                if (a.time > n0.end - 0.12) break
                // Each piece is at least 120 ms long, and attacks in the final 120 ms never split
                // the note.
                if (a.rearticulated && a.strength >= 0.75 && a.time - pieceStart >= 0.12) {
                    out.add(n0.copy(start = pieceStart, duration = a.time - pieceStart)); pieceStart = a.time
                }
            }
            out.add(n0.copy(start = pieceStart, duration = n0.end - pieceStart))
        }
        return out.mapIndexed { i, n ->
            val nextLimit = out.getOrNull(i + 1)?.start ?: n.end
            // Clips each end to the next note's start, so a note ending at 2.0 followed by one
            // starting at 1.9 becomes 0.1 s shorter.
            n.copy(duration = min(n.end, nextLimit) - n.start)
        }
    }

    fun alignNotes(notes: List<Note>, phraseStarts: List<Double> = emptyList()): List<Note> {
        if (rms.isEmpty()) return notes
        val refined = ArrayList<Note>()
        val ordered = notes.sortedWith(NoteStartComparator())
        ordered.forEachIndexed { index, n0 ->
            var start = n0.start
            var end = n0.end
            val maxRms = (timeToIndex(start)..timeToIndex(end)).maxOfOrNull { rms[it].toDouble() } ?: 0.0
            // Silent notes are kept unchanged.
            if (maxRms < 0.0001) { refined.add(n0); return@forEachIndexed }

            val nearAttack = attacks.filter { abs(it.time - start) <= 0.07 && it.strength >= 0.65 }
                .minByOrNull { abs(it.time - start) }
            // The snapped start must be more than 40 ms after the previous note's start and more
            // than 80 ms before this note's end.
            if (nearAttack != null && nearAttack.time > (ordered.getOrNull(index - 1)?.start ?: Double.NEGATIVE_INFINITY) + 0.04 && nearAttack.time < end - 0.08) start = nearAttack.time

            val endIndex = (timeToIndex(start)..timeToIndex(end)).lastOrNull { rms[it] >= maxRms * 0.08 }
            if (endIndex != null) {
                val audibleEnd = offset + (endIndex + 1) * 0.01
                val tail = end - audibleEnd
                // Example: end 2.00 with the last loud frame ending at 1.90 gives a 0.10 s tail,
                // so end becomes 1.90.
                if (tail in 0.04..0.16 && audibleEnd - start >= 0.08) end = audibleEnd
            }

            var midi = n0.midi
            // Pitch frames are 16 ms apart, and 40 ms is skipped at each edge.
            val pStart = ((start - offset + 0.04) / 0.016).toInt().coerceAtLeast(0)
            val pEnd = ((end - offset - 0.04) / 0.016).toInt().coerceAtMost(pitch.size)
            if (pEnd > pStart) {
                val values = (pStart until pEnd).map { pitch[it] }.filter { it.isFinite() }.sorted()
                if (values.size >= max(6, ((pEnd - pStart) * 0.75).toInt())) {
                    val median = values[values.size / 2].toDouble()
                    val stable = values.count { abs(it - median) < 0.6 }
                    // Example: midi 60 and a stable median of 61.2 give 61.
                    if (stable >= values.size * 0.8 && abs(median - midi) >= 0.75) midi = median.roundToInt().coerceIn(0, 127)
                }
            }

            val internal = attacks.filter { a ->
                val idx = ((a.time - offset) / 0.016).toInt()
                // The window runs from 3 frames before to 6 frames after the attack.
                a.rearticulated && (max(0, idx - 3)..min(pitch.lastIndex, idx + 6)).count { pitch[it].isFinite() } >= 3 && a.time > start + 0.12 && a.time < end - 0.12
            }
            val internalPhraseStarts = phraseStarts.filter { onset ->
                onset > start + 0.1 && onset < end - 0.1 &&
                    ordered.none { abs(it.start - onset) < 0.12 } &&
                    attacks.any { abs(it.time - onset) < 0.09 && it.strength >= 0.4 }
            }
            if (internal.isEmpty() && internalPhraseStarts.isEmpty() && start == n0.start && end == n0.end && midi == n0.midi) { refined.add(n0); return@forEachIndexed }
            val splitTimes = (internal.map { it.time } + internalPhraseStarts).sorted()
                .fold(mutableListOf<Double>()) { selected, time ->
                    if (selected.isEmpty() || time - selected.last() >= 0.09) selected.add(time)
                    selected
                }
            listOf(start).plus(splitTimes).plus(end).zipWithNext().forEach { (a, b) -> refined.add(n0.copy(start = a, duration = b - a, midi = midi)) }
        }
        return refined.mapIndexed { index, note ->
            val limit = refined.getOrNull(index + 1)?.start ?: Double.POSITIVE_INFINITY
            // A note is only clipped when the result is still at least 30 ms long.
            if (note.end > limit && limit - note.start >= 0.03) note.copy(duration = limit - note.start) else note
        }
    }

    companion object {
        /**
         * Uses no pitch track and a zero offset.
         */
        suspend fun analyze(samples: FloatArray): NoteRefiner =
            runAnalysis(samples, 0.0, FloatArray(0), false)

        suspend fun analyze(samples: FloatArray, analysisOffset: Double, pitch: FloatArray): NoteRefiner =
            runAnalysis(samples, analysisOffset, pitch, true)

        private suspend fun runAnalysis(samples: FloatArray, analysisOffset: Double, pitch: FloatArray, withPitch: Boolean): NoteRefiner =
            withContext(Dispatchers.Default, VocalAnalysisTask(samples, withPitch, analysisOffset, pitch))
    }
}
