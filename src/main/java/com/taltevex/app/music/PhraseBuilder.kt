package com.taltevex.app.music

import com.taltevex.app.model.Note
import com.taltevex.app.model.SongTiming
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

private val BLANK_LINE_PATTERN = Regex("^[\\t ]*[\\r\\n]")
private val SENTENCE_END_PATTERN = Regex("[.!?\u2026\u3002\uff01\uff1f]$")
private val CLAUSE_END_PATTERN = Regex("[,;:\u2014\u2013]$")
private val QUOTE_END_PATTERN = Regex("[\"'\u201d\u2019\u00bb\\])]+$")
private val I_WORD_PATTERN = Regex("^I(?:\\b|['\u2019])")
private val COUNTDOWN_DOTS = listOf("", "●", "●●", "●●●")

/**
 * Joins the notes' syllables into lyric lines. A new line starts at a line break
 * or after a syllable that does not continue with `-`.
 */
private fun buildLines(notes: List<Note>): List<LyricLine> {
    val lines = mutableListOf<LyricLine>()
    var lastEnd = Double.NEGATIVE_INFINITY
    var line: LyricLine? = null
    var last: Syllable? = null
    var blankBefore = false
    for ((index, note) in notes.withIndex().sortedBy { it.value.start }) {
        val text = note.lyric?.trim().orEmpty()
        val end = note.start + note.duration
        // Negative or huge for the first note, since lastEnd starts at negative infinity; line
        // lead clamps it to zero.
        val gap = note.start - lastEnd
        val blankLine =
            blankBefore || note.lyricLineStart == true || BLANK_LINE_PATTERN.containsMatchIn(note.lyric.orEmpty())
        // Remembered so a break on a skipped empty or "~" note still starts the next syllable's
        // line.
        blankBefore = blankLine
        if (text.isEmpty() || text.startsWith("~")) {
            // Empty or "~" notes extend the previous syllable when close enough and on the same line.
            if (last != null && line != null && !blankBefore && gap < 0.7) {
                last.end = max(last.end, end)
                line.end = max(line.end, end)
                lastEnd = max(lastEnd, end)
                // Drops the first character, so a non-empty note without "~" loses its first
                // letter.
                val fragment = text.drop(1) // text after the "~" continuation prefix
                if (fragment.isNotEmpty()) {
                    last.joined = fragment.endsWith("-")
                    last.text += if (last.joined) fragment.dropLast(1) else fragment
                }
            }
            continue
        }
        val hyphen = text.endsWith("-")
        val syllable = Syllable(
            if (hyphen) text.dropLast(1) else text,
            note.start, end,
            index, hyphen,
        )
        // A syllable ending in "-" keeps the next one on its line; a blank-line break also clears
        // that join.
        if (line == null || last?.joined != true || blankBefore) {
            if (blankBefore) last?.let { it.joined = false }
            line = LyricLine(note.start, end, max(0.0, gap), blankBefore)
            lines += line
        }
        line!!.syllables += syllable
        line!!.end = max(line!!.end, end)
        last = syllable
        lastEnd = max(lastEnd, end)
        blankBefore = false
    }
    for (row in lines) {
        row.text = row.syllables.joinToString("") { it.text }
        // Counts only tokens with a letter or digit, and at least 1, so punctuation-only lines
        // still weigh one word.
        row.count = max(1, row.text.split("\\s+".toRegex()).count { w -> w.any { it.isLetterOrDigit() } })
    }
    return lines
}

/** Score for a break between [a] and [b]: sentence or clause end, silence, a fresh capital, a bar start. */
private fun breakPenalty(a: LyricLine, b: LyricLine, timing: DoubleTransform?, beatsPerBar: Int): Double {
    val prev = a.text.replace(QUOTE_END_PATTERN, "").trimEnd()
    var penalty = when {
        SENTENCE_END_PATTERN.containsMatchIn(prev) -> 8.0
        CLAUSE_END_PATTERN.containsMatchIn(prev) -> 3.0
        else -> 0.0
    }
    val gap = max(0.0, b.start - a.end)
    val d = timing?.mapDerivative(b.start) ?: 0.5
    // A gap of 0.7 s or one beat counts as silence; without timing a beat is taken as 0.5 s.
    penalty += if (gap >= 0.7 || gap >= d) 6.0
    else if (gap >= d / 2) 1.5 else 0.0
    val next = b.text.indexOfFirst { it.isLetterOrDigit() }.let { if (it < 0) "" else b.text.substring(it) }
    // A capital after a break adds weight, except the word "I", which is capitalised anywhere.
    if (next.firstOrNull()?.isUpperCase() == true && !I_WORD_PATTERN.containsMatchIn(next)) penalty += 0.7
    if (timing != null) {
        val barPos = timing.mapValue(b.start)
        // Within 0.35 beats of a bar line; e.g. beat 7.8 in 4/4 is 0.2 from bar line 8.
        if (abs(barPos - (barPos / beatsPerBar).roundToInt() * beatsPerBar) <= 0.35) penalty += 0.5
    }
    return penalty
}

/**
 * Groups the lyric lines into phrases by a shortest-path search over the
 * possible breaks.
 */
fun buildPhrases(notes: List<Note>, timing: SongTiming?): List<Phrase> {
    val lines = buildLines(notes)
    if (lines.isEmpty()) return emptyList()
    val tm = timing?.let { createTiming(it.bpm, it.gridOffset, it.beats) }
    val beatsPerBar = max(1, timing?.beatsPerBar ?: 4)
    val total = lines.size
    // Score of a break before line i: punctuation, silence, a capital, a bar start.
    val splitIsolation = DoubleArray(total)
    for (i in 1 until total) {
        splitIsolation[i] = breakPenalty(lines[i - 1], lines[i], tm, beatsPerBar)
    }
    // Char/word prefix sums: any span is checked in constant time.
    val charPrefix = IntArray(total + 1)
    val wordPrefix = IntArray(total + 1)
    val isolationPrefix = DoubleArray(total + 1)
    for (i in 0 until total) {
        val row = lines[i]
        // The +1 counts a joining space, removed again when a span length is taken.
        charPrefix[i + 1] = charPrefix[i] + row.text.length + 1
        wordPrefix[i + 1] = wordPrefix[i] + row.count
        isolationPrefix[i + 1] = isolationPrefix[i] + splitIsolation[i]
    }
    val phrases = mutableListOf<Phrase>()
    // Blank-line breaks and the end of the lines are anchors; no phrase crosses them.
    val anchors = generateSequence(0) { it + 1 }.take(total)
        .filter { it > 0 && lines[it].lineStart } + total
    var lo = 0
    for (hi in anchors) {
        val cost = DoubleArray(hi - lo + 1) { Double.POSITIVE_INFINITY }.also { it[0] = 0.0 }
        val cut = IntArray(hi - lo + 1)
        for (i in lo until hi) {
            for (j in (i + 1)..hi) {
                val words = wordPrefix[j] - wordPrefix[i]
                val chars = charPrefix[j] - charPrefix[i] - 1
                // Spans over 12 words or 64 chars stop growing, but a single line is always
                // allowed so every line is reachable.
                if (j > i + 1 && (words > 12 || chars > 64)) break
                var segment = 5 + (words - 7.0).pow(2) * 0.08 // quadratic around 7 words
                // Short phrases cost extra only when the whole anchor span holds at least 4 words.
                if (words < 4 && wordPrefix[hi] - wordPrefix[lo] >= 4) segment += (4 - words) * 1.5
                if (words > 10) segment += (words - 10.0).pow(2) * 2
                if (chars > 42) segment += ((chars - 42) / 8.0).pow(2)
                if (tm != null) {
                    val barSpan = (tm.mapValue(lines[j - 1].end) - tm.mapValue(lines[i].start)) / beatsPerBar
                    if (barSpan > 2) segment += (barSpan - 2).pow(2) * 2
                    else if (barSpan < 0.6) segment += (0.6 - barSpan) * 1.5
                }
                // Strong breaks inside a phrase cost 0.7 of their score; i+1 skips the break
                // before the phrase.
                segment += (isolationPrefix[j] - isolationPrefix[i + 1]) * 0.7
                // Ending at a strong break lowers the cost; the anchor end gets no bonus since the
                // break is forced.
                if (j < hi) segment -= splitIsolation[j]
                val total = cost[i - lo] + segment
                // The 1e-9 margin keeps the earliest cut on near ties so float noise doesn't flip
                // the choice.
                if (total < cost[j - lo] - 1e-9) {
                    cost[j - lo] = total
                    cut[j - lo] = i
                }
            }
        }
        val segment = mutableListOf<Pair<Int, Int>>()
        var k = hi
        while (k > lo) {
            segment += cut[k - lo] to k
            k = cut[k - lo]
        }
        for ((i, j) in segment.asReversed()) {
            val group = lines.subList(i, j)
            phrases += Phrase(
                start = group.first().start,
                end = group.maxOf { it.end },
                lead = group.first().lead,
                bar = tm?.let { floor((it.mapValue(group.first().start) + 0.25) / beatsPerBar).toInt() },
                syllables = group.flatMap { it.syllables },
            )
        }
        lo = hi
    }
    return phrases
}

fun findPhraseIndex(phrases: List<Phrase>, time: Double): Int {
    // A phrase stays current until 0.3 s after its end.
    val first = phrases.indexOfFirst { it.end + 0.3 > time }
    if (first < 0) return -1
    var i = first
    while (i + 1 < phrases.size && time >= phrases[i + 1].start - 0.001) i++ // a later phrase that already started wins
    return i
}

/** Seek for a phrase's first show frame: the 0.4 lead, but never before the previous phrase's end plus its 0.3 linger. */
fun phraseWindowStart(phrases: List<Phrase>, index: Int): Double {
    val phrase = phrases[index]
    val clock = max(0.0, phrase.start - 0.4)
    val previous = phrases.getOrNull(index - 1) ?: return clock
    // The extra 0.01 lands past the linger; min keeps the seek no later than the phrase start.
    return max(clock, min(previous.end + 0.3 + 0.01, phrase.start))
}

fun countdownLabel(phrase: Phrase, time: Double): String {
    val timeLeft = phrase.start - time
    // The first test rejects infinite and NaN offsets.
    if (abs(timeLeft) > Double.MAX_VALUE || timeLeft <= 0.0 || timeLeft > 11.0) return ""
    // Written negated so a NaN lead shows no countdown; only leads of 3 s or more count down.
    if (!(phrase.lead >= 3.0)) return ""
    return if (timeLeft > 3.0) "${min(10, floor(timeLeft).toInt())} s"
    else COUNTDOWN_DOTS[ceil(timeLeft).toInt()]
}

/** Runs of indices into syllables, one run per lyric word. */
fun groupSyllables(syllables: List<Syllable>): List<List<Int>> {
    val groups = mutableListOf<List<Int>>()
    var current = mutableListOf<Int>()
    syllables.forEachIndexed { index, syllable ->
        current += index
        if (!syllable.joined) {
            groups += current
            current = mutableListOf()
        }
    }
    // A trailing joined syllable still forms its own word group.
    if (current.isNotEmpty()) groups += current
    return groups
}

fun findHighlight(phrases: List<Phrase>, time: Double): IndexAlpha? {
    val index = phrases.indexOfFirst { it.end + 0.3 > time }
    if (index < 0) return null
    val phrase = phrases[index]
    // When the previous phrase's linger reaches into this phrase's 2.5 s lead-in,
    // the phrase shows right after that linger without fading in.
    val previousEnd = phrases.getOrNull(index - 1)?.let { it.end + 0.3 }
    val openingOpen = previousEnd != null && previousEnd >= phrase.start - 2.5
    val show = if (openingOpen) previousEnd!! else phrase.start - 2.5
    if (time < show) return null
    // When the next phrase's lead-in starts before this one lingers out, it doesn't fade out.
    val closingOpen = phrases.getOrNull(index + 1)?.let { it.start - 2.5 <= phrase.end + 0.3 } == true
    val openingPortion = if (openingOpen) 1f else normalize(time, show, show + 0.2)
    // Fades out over 0.1 to 0.3 s after the phrase end, matching the 0.3 s linger.
    val closingPortion = if (closingOpen) 1f else 1f - normalize(time, phrase.end + 0.1, phrase.end + 0.3)
    return IndexAlpha(index, openingPortion * closingPortion)
}

fun syllableProgress(syllable: Syllable, time: Double): Float =
    if (time <= syllable.start) 0f
    else if (time >= syllable.end) 1f
    else ((time - syllable.start) / max(0.05, syllable.end - syllable.start)).toFloat().coerceAtMost(1f)

private fun normalize(value: Double, low: Double, high: Double) =
    ((value - low) / (high - low)).coerceIn(0.0, 1.0).toFloat()
