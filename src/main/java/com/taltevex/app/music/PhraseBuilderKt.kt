/*
 * Turns lyric phrases and per-note scores into what a results view shows: short phrase labels,
 * per-phrase accuracy and attempt ratios, a downsampled sung-pitch line set against the notes, and
 * a summary that picks a best and a worst phrase. Scores arrive through a scoreAt callback keyed
 * by index into the same notes list, so the notes given to buildSegments and buildLineAlignment
 * must be indexed the way the scorer indexes them. Ranges are time spans; a phrase counts only
 * when it sits inside one of them.
 */
package com.taltevex.app.music

import com.taltevex.app.audio.PitchSample
import com.taltevex.app.model.Note
import kotlin.math.abs
import kotlin.ranges.ClosedFloatingPointRange

fun toText(phrase: Phrase): String {
    val text = phrase.syllables.joinToString("") { segmentText(it) }
    return text.trim()
}

/**
 * Splits on single spaces and drops blanks, keeps the first words, then cuts to chars characters,
 * which can end mid-word.
 */
fun previewText(phrase: Phrase, words: Int = 6, chars: Int = 44): String {
    return toText(phrase).split(' ').filter(String::isNotBlank).take(words).joinToString(" ").take(chars)
}

private fun segmentText(syllable: Syllable): String {
    val text = syllable.text.trim()
    // A joined syllable attaches to the next one without a space; the space left after the last
    // syllable is trimmed in toText.
    val separator = if (syllable.joined) "" else " "
    return text + separator
}

fun buildSegments(
    notes: List<Note>,
    phrases: List<Phrase>,
    ranges: List<ClosedFloatingPointRange<Double>>,
    scoreAt: (Int) -> Double?
): List<SungWord> {
    val output = ArrayList<SungWord>()
    // A phrase is used only if it lies inside one range, with 0.3 of slack at each end.
    phrases.forEach { phrase ->
        val usable = ranges.any { range ->
            phrase.start >= range.start - 0.3 && phrase.end <= range.endInclusive + 0.3
        }
        if (!usable) return@forEach

        var totalScoreWeight = 0.0
        var judgedWeight = 0.0
        var matchedWeight = 0.0
        notes.forEachIndexed { index, note ->
            if (!note.scored || note.start < phrase.start - 1.0e-6 || note.start >= phrase.end - 1.0e-6) return@forEachIndexed
            // Negative durations weigh zero.
            val weight = note.duration.coerceAtLeast(0.0) * note.scoreWeight
            totalScoreWeight += weight
            val score = scoreAt(index)
            if (score != null) {
                judgedWeight += weight
                matchedWeight += weight * score
            }
        }

        val label = previewText(phrase)
        // Phrases under 0.6 total weight are dropped, which also keeps the attempt division below
        // from dividing by zero.
        val wasSung = !(totalScoreWeight < 0.6)
        if (!wasSung || label.isEmpty()) return@forEach

        val accuracyKnown = judgedWeight > 0.0
        val displayAccuracy = if (accuracyKnown) {
            (matchedWeight / judgedWeight).coerceIn(0.0, 1.0)
        } else {
            0.0
        }
        // Example: notes weighing 1.0 and 0.5, with only the first scored at 0.8, give total 1.5,
        // judged 1.0 and matched 0.8, so accuracy 0.8 and attemptRatio about 0.67.
        val attempted = (judgedWeight / totalScoreWeight).coerceIn(0.0, 1.0)
        output.add(
            SungWord(
                start = phrase.start,
                end = phrase.end,
                text = label,
                displayAccuracy = displayAccuracy,
                attemptRatio = attempted
            )
        )
    }
    return output
}

/** Whether the merged ranges span all scored notes, allowing half a second of slack at gaps and edges. */
fun coversScoredNotes(
    notes: List<Note>,
    ranges: List<ClosedFloatingPointRange<Double>>
): Boolean {
    val scored = notes.filter { it.scored }
    if (scored.isEmpty() || ranges.isEmpty()) return false
    val first = scored.minOf { it.start }
    val last = scored.maxOf { it.end }
    var coveredEnd = Double.NEGATIVE_INFINITY
    var coveredStart = Double.POSITIVE_INFINITY
    for (range in ranges.sortedBy { it.start }) {
        // Ranges less than 0.5 apart merge into one covered span, and at each gap the span built
        // so far is tested before a new one starts. The infinite starting values make the first
        // test fail. Example: [0,5] and [5.4,10] merge to [0,10], which covers notes from 0.2 to
        // 9.8.
        if (range.start > coveredEnd + 0.5) {
            if (coveredStart <= first + 0.5 && coveredEnd >= last - 0.5) {
                return true
            }
            coveredStart = range.start
            coveredEnd = range.endInclusive
            continue
        }
        coveredEnd = maxOf(coveredEnd, range.endInclusive)
    }
    return coveredStart <= first + 0.5 && coveredEnd >= last - 0.5
}

fun buildLineAlignment(
    notes: List<Note>,
    ranges: List<ClosedFloatingPointRange<Double>>,
    samples: List<PitchSample>,
    scoreAt: (Int) -> Double?,
    maxPoints: Int = 480
): LineAlignment? {
    if (ranges.isEmpty() || samples.isEmpty()) return null
    val from = ranges.minOf { it.start }
    val to = ranges.maxOf { it.endInclusive }
    val visible = notes.withIndex()
        .filter { (_, note) -> note.pitched && note.end > from && note.start < to }
        .sortedBy { it.value.start }
    if (visible.isEmpty() || to - from < 0.5) return null

    // An unscored note counts as missed; a score of at least 0.5 is a hit.
    val events = visible.map { (index, note) ->
        HitEvent(note.start, note.end, note.midi, (scoreAt(index) ?: 0.0) >= 0.5)
    }
    // Samples keep their order, and the note pointer below only moves forward, so sample times
    // must not decrease.
    val inWindow = samples.filter { it.time in from..to }
    // Integer division: 1000 samples with maxPoints 480 give step 2, about 500 points.
    val step = maxOf(1, inWindow.size / maxPoints)
    val line = ArrayList<LinePoint>()
    var noteIndex = 0
    var previousTime = Double.NEGATIVE_INFINITY
    var startsSegment = true
    inWindow.forEachIndexed { index, sample ->
        // A pause of more than a quarter second starts a new segment of the line
        if (sample.time - previousTime > 0.25) {
            startsSegment = true
        }
        previousTime = sample.time
        // Gaps are checked on every sample, so a break that falls among skipped samples still
        // marks the next kept point.
        if (index % step == 0) {
            while (noteIndex < events.lastIndex && events[noteIndex + 1].start <= sample.time) {
                noteIndex++
            }
            // Once the current note has ended, the next note is used if its start is closer.
            val nearest = if (noteIndex < events.lastIndex &&
                abs(events[noteIndex + 1].start - sample.time) < abs(sample.time - events[noteIndex].end) &&
                sample.time > events[noteIndex].end
            ) events[noteIndex + 1] else events[noteIndex]
            // Shift the sung pitch by whole octaves to sit closest to the nearest note
            val pitch = sample.midi - 12 * Math.rint((sample.midi - nearest.midi) / 12.0)
            // Example: a sung 74 against note 60 gives rint(14/12) = 1, so the point is drawn at
            // 62.
            line.add(LinePoint(sample.time, pitch, startsSegment))
            startsSegment = false
        }
    }
    if (line.isEmpty()) return null

    // The bounds cover both the notes and the line, with 1.5 semitones of margin.
    val low = minOf(events.minOf { it.midi }.toDouble(), line.minOf { it.pitch }) - 1.5
    val high = maxOf(events.maxOf { it.midi }.toDouble(), line.maxOf { it.pitch }) + 1.5
    return LineAlignment(from, to, low, high, events, line)
}

fun buildSummary(
    title: String,
    score: Int?,
    accuracy: Double?,
    stars: Int?,
    words: List<SungWord>,
    completed: Boolean,
    alignment: LineAlignment?
): PerformanceSummary {
    // Best is the unskipped word with the highest attemptRatio, kept only when there are at least
    // two words and its ratio is above zero.
    val best = words.filter { !it.skipped }
        .maxByOrNull { it.attemptRatio }
        ?.takeIf { words.size >= 2 && it.attemptRatio > 0.0 }
    // Worst may be any word, skipped ones included, and is kept only beside a best, below 0.9 and
    // at least 0.1 under it.
    val worst = words.minByOrNull { it.attemptRatio }
        ?.takeIf { best != null && it.attemptRatio < 0.9 && it.attemptRatio <= best.attemptRatio - 0.1 }
    return PerformanceSummary(title, score, accuracy, stars, best, worst, completed, alignment)
}
