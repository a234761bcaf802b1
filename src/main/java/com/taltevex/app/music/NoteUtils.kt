package com.taltevex.app.music

import com.taltevex.app.model.Note
import com.taltevex.app.model.UltraStarDocument
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round
import kotlin.math.roundToInt

/** Snap values to grids of `1/steps` in transformed space, rounding to the nearest grid point. */
fun quantizeRound(q: DoubleTransform, value: Double, steps: Int): Double {
    val y = q.mapValue(value) * steps
    val rounded = y.roundToInt().toDouble()
    return q.mapInverse(rounded / steps)
}

/** Snap values to grids of `1/steps` in transformed space.
 * Uses a small epsilon near grid points so float error does not floor to the wrong slot. */
fun quantizeFloor(q: DoubleTransform, value: Double, steps: Int): Double {
    // Without the epsilon, a value such as 2.9999999 meant to be 3 would floor into slot 2.
    val y = q.mapValue(value) * steps + 1e-6
    val floored = floor(y)
    return q.mapInverse(floored / steps)
}

/** Insert the midpoint (rounded to three decimals) between each pair of neighbouring values. */
fun addMidpoints(values: List<Double>): List<Double> {
    return values.flatMapIndexed { index, value ->
        if (index < values.size - 1) {
            listOf(value, roundedMidpoint(value, values[index + 1]))
        } else {
            listOf(value)
        }
    }
}

private fun roundedMidpoint(a: Double, b: Double): Double {
    // For 1.0 and 1.0005 the raw midpoint 1.00025 becomes 1.0.
    return ((a + b) / 2 * 1_000).roundToInt() / 1_000.0
}

/** Keep every second value, aligned so that the value nearest to [target] is kept. */
fun keepAlternating(values: List<Double>, target: Double): List<Double> {
    val startIndex = values.indices.minByOrNull { abs(values[it] - target) } ?: 0
    // Parity is taken relative to startIndex, so the target's neighbours are dropped on both
    // sides. An empty list stays empty.
    return values.filterIndexed { index, _ -> (index - startIndex) % 2 == 0 }
}

fun computeBpm(values: List<Double>): Double {
    // Needs at least two values with distinct ends. For [0, 0.5, 1.0], 60 * 2 / 1.0 gives 120.
    return 60.0 * (values.size - 1) / (values.last() - values.first())
}

private val punctuationRegex = Regex("^[,.;:!?…—–]+$")

/** Split lyrics into content tokens, marking the first syllable after each line break as lineStart. */
internal fun parseLyrics(lyrics: String): List<LyricSyllable> {
    val tokens = mutableListOf<LyricSyllable>()
    for (rawLine in lyrics.split(Regex("\r\n?|\n"))) {
        var lineStart = true
        for (word in rawLine.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }) {
            // A word made only of punctuation is appended to the previous syllable, but never at
            // the start of a line.
            if (punctuationRegex.matches(word) && tokens.isNotEmpty() && !lineStart) {
                val previous = tokens.removeAt(tokens.size - 1)
                tokens += previous.copy(lyric = (previous.lyric ?: "") + word)
                continue
            }

            val parts = word.split('-').filter { it.isNotEmpty() }
            parts.forEachIndexed { index, part ->
                val lyric = if (part == "~") null else part + (if (index < parts.size - 1) "-" else "")
                tokens += LyricSyllable(lyric, lineStart)
                lineStart = false
            }
        }
    }
    return tokens
}

/** Assign lyric syllables to [selectedIndices] notes in sorted chronological order.
 * Returns the new note list and the number of syllables aligned, or null if there are
 * too many lyrics for the selection. Line starts are detected from line breaks, and
 * all other notes become continuations. */
internal fun alignSyllables(notes: List<Note>, selectedIndices: Set<Int>, lyrics: String): Pair<List<Note>, Int>? {
    val syllables = parseLyrics(lyrics)
    val ordered = selectedIndices
        .filter { it in notes.indices }
        .sortedWith(compareBy({ notes[it].start }, { it }))

    if (syllables.size > ordered.size) return null

    // Only the first syllables.size notes in order get lyrics. Any extra selected notes keep their
    // old values.
    val assigned = ordered.take(syllables.size).zip(syllables).toMap()
    val next = notes.mapIndexed { index, note ->
        val syllable = assigned[index] ?: return@mapIndexed note

        note.copy(
            lyric = syllable.lyric,
            lyricLineStart = if (syllable.lineStart) true else null,
        )
    }
    return next to syllables.size
}

/** Compute the quantize grid step (seconds): a quarter beat at the given or parsed BPM,
 * adjusted to a whole multiple or divisor of 30 ms. */
internal fun computeGridStep(songBpm: Double?, document: UltraStarDocument?): Double {
    val parsedSongBpm = document?.let { runCatching { parseSong(it.text).bpm }.getOrNull() }
    val step = 60.0 / (resolveBpm(songBpm, parsedSongBpm) * 4)
    // Reduces the step to a whole fraction of 30 ms, or raises it to a whole multiple. At 120 BPM
    // the step is 0.125 s, and 0.125 / round(4.17) = 0.03125.
    return if (step >= 0.03) step / round(step / 0.03) else step * round(0.03 / step)
}

/** Stretch selected notes so that each ends [gap] before the next start that has a selected
 * note, as long as the new duration is at least 30 ms. Needs at least two selected notes. */
fun extendToNextNotes(notes: List<Note>, selectedIndices: Set<Int>, gap: Double): List<Note> {
    if (selectedIndices.size < 2) return notes

    val result = notes.toMutableList()
    notes.indices
        .groupBy { notes[it].start }
        .entries
        .sortedBy { it.key }
        .zipWithNext { (start, indices), (nextStart, nextIndices) ->
            val duration = nextStart - gap - start
            // Extension happens only when the next group holds a selected note. Durations under 30
            // ms leave the notes unchanged.
            if (duration >= 0.03 && nextIndices.any { it in selectedIndices }) {
                indices.filter { it in selectedIndices }.forEach { index ->
                    result[index] = notes[index].copy(duration = duration)
                }
            }
        }
    return result
}

/** Moves the selected notes onto the grid at [bpm]: start and end snap to the nearest step, keeping at least one step. */
fun shiftNotes(notes: List<Note>, selection: Set<Int>, bpm: Double): List<Note> {
    val step = computeGridStep(bpm, null)
    return notes.mapIndexed { i, note ->
        if (i !in selection) return@mapIndexed note
        val start = round(note.start / step) * step
        note.copy(start = start, duration = maxOf(step, round(note.end / step) * step - start))
    }
}

/** Grid steps per unit, rounded to a whole number and at least one. */
fun roundSteps(steps: Double): Int = steps.roundToInt().coerceAtLeast(1)
