package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.abs
import kotlin.math.min

// Aligns recognized words to sung notes via DTW over syllable segments.

private val PUNCTUATION: Set<Char> = ",.!?…;:—–".toSet()

private val VOWELS: Set<Char> = "аеёиоуыэюяіїєaeiouyäöüéèêëàáâãíìîïóòôõúùûœæı".toSet()

private fun isCjk(c: Char): Boolean =
    c in '㐀'..'鿿' || c in '぀'..'ゟ' || c in '゠'..'ヿ' || c in '가'..'힯' || c in '\uF900'..'\uFAFF'

private class Segment(
    val text: String,
    val start: Double,
    val end: Double,
    val lineStart: Boolean,
    /** Index of the source word; syllables of one word share it. */
    val wordIndex: Int,
)

/** Hyphenation: syllable breaks for `word`. */
fun hyphenate(word: String, language: String = "auto"): List<String> {
    if (word.any(::isCjk)) {
        val out = ArrayList<String>()
        for (ch in word) {
            // Each CJK character is its own part; other characters stick to the part before them,
            // or lead the first part.
            if (isCjk(ch) || out.isEmpty()) out.add(ch.toString())
            else out[out.lastIndex] += ch
        }
        return out
    }
    val w = word.lowercase()
    val latinOnly = w.filter { it.isLetter() }.all { it in 'a'..'z' }
    val english = language == "en" || ((language == "auto" || language.isEmpty()) && latinOnly)
    val vowelPositions = if (english) findSyllableBreaks(w)
                         else w.indices.filter { w[it] in VOWELS }
    if (vowelPositions.size <= 1) return listOf(word)
    val parts = ArrayList<String>()
    var start = 0
    for (i in 0 until vowelPositions.size - 1) {
        val v = vowelPositions[i]; val vNext = vowelPositions[i + 1]
        val gap = vNext - v - 1
        // With at most one consonant between vowels the break follows the first vowel; otherwise
        // it comes before the consonant just ahead of the next vowel.
        var b = if (gap <= 1) v + 1 else vNext - 1
        // Soft and hard signs and apostrophes stay with the preceding part.
        if (b < word.length && "ьъЬЪ'’".contains(word[b])) b += 1
        parts.add(word.substring(start, b)); start = b
    }
    parts.add(word.substring(start))
    return parts.filter { it.isNotEmpty() }
}

/** English syllable nuclei by **VCe**, **VCle**, **VVi** rules. */
private fun findSyllableBreaks(w: String): List<Int> {
    val letters = w.indices.filter { w[it].isLetter() }
    if (letters.isEmpty()) return emptyList()
    val lastPos = letters.last()
    val nucleus = w.indices.filter { "aeiouy".contains(w[it]) && !(w[it] == 'y' && it == 0) }.toMutableList()
    // VCe
    if (w[lastPos] == 'e' && nucleus.size > 1 && (lastPos < 2 || w[lastPos - 1] != 'l' || "aeiouy".contains(w[lastPos - 2]))) {
        nucleus.remove(lastPos)
    }
    // Adjacent vowels form a single nucleus
    val merged = nucleus.filterIndexed { i, p -> i == 0 || p != nucleus[i - 1] + 1 }
    // Patches: words where rules mis-count syllables.
    val clean = w.filter { it.isLetter() }
    return when (clean) {
        "seeing", "being" -> listOf(1, 3)   // see-ing / be-ing
        "poem", "poet" -> listOf(1, 2)      // po-em
        "quiet" -> listOf(2, 3)             // qui-et
        else -> merged
    }
}

/** Maps the syllables of the heard lines onto `notes`. */
fun alignWordsToNotes(
    notes: List<Note>,
    lines: List<HeardLine>,
    language: String,
): List<Note> {
    if (notes.isEmpty()) return notes
    val out = notes.map { it.copy(lyric = null, lyricLineStart = null) }.toMutableList()

    // Expand words into timed syllable segments.
    val segments = ArrayList<Segment>()
    val leadOn = HashMap<Int, String>()
    var widx = -1
    for (line in lines) {
        var lineFirst = true
        // Clip each word's end to the next word's onset when they overlap.
        val words = line.words.mapIndexed { i, tw ->
            val n = line.words.getOrNull(i + 1)?.t0
            if (n != null && n > tw.t0 && n < tw.t1) tw.copy(t1 = n) else tw
        }
        for (tw in words) {
            val w = tw.w.trim().trim('"', '«', '»', '(', ')')
            if (w.any { it.isLetterOrDigit() }) {
                widx++
                val parts = hyphenate(w, language)
                // A word shorter than 0.05 s is widened to 0.05 s so its parts get distinct
                // starts.
                val s = tw.t0; val e = maxOf(tw.t1, s + 0.05)
                parts.forEachIndexed { i, part ->
                    // Use the word's own syllable times when they fit the parts and strictly increase.
                    val explicit = tw.syllableTimes
                        ?.takeIf { it.size == parts.size && it.all(Double::isFinite) && it.zipWithNext().all { (a, b) -> a < b } }
                    // Without usable syllable times, parts split the word evenly: a 1.0–1.6 s word
                    // in three parts starts at 1.0, 1.2 and 1.4.
                    val start = explicit?.getOrNull(i) ?: (s + (e - s) * i / parts.size)
                    segments.add(Segment(part, start, e, lineFirst && i == 0, widx))
                }
                lineFirst = false
            } else if (w.isNotEmpty() && w.all { it in PUNCTUATION } && widx >= 0) {
                // Punctuation attaches to the last counted word; punctuation before the first word
                // is dropped.
                leadOn[widx] = (leadOn[widx] ?: "") + w
            }
        }
    }
    if (segments.isEmpty()) return out

    // Monotone DTW, minimizing timing cost + skip costs; a small global lead shift
    // is searched unless the timings are acoustic.
    val m = out.size;
    val n = segments.size
    // Large but finite, so the first real step always beats it and added costs stay clear of
    // infinity.
    val skip = 4.4942328371557893e307   // Double.MAX_VALUE / 4
    // Both tables are allocated once and refilled by every computeAlignment pass.
    val acc = Array(n+1){ DoubleArray(m+1) };
    val mv = Array(n+1){ ByteArray(m+1) }
    val initial = computeAlignment(acc, n, m, skip, out, segments, mv, 0.0)
    var bestCost = initial.first; var bestLeadSec = 0.0; var bestAssign = initial.second
    val hasAcoustic = lines.any { ln -> ln.words.any { it.acousticTiming } }
    // Leads run from -1.0 s to +1.0 s in 0.05 s steps; acoustic timings are used without a shift.
    val leadSteps = if (hasAcoustic) 0..0 else -20..20
    for (k in leadSteps) {
        if (k == 0) continue
        val lead = k * 0.05
        val (cost, assign) = computeAlignment(acc, n, m, skip, out, segments, mv, lead)
        // Costs within 1e-9 count as equal; the tie goes to the lead closest to zero, so lead 0
        // wins ties.
        if (cost < bestCost - 1e-9 || (abs(cost - bestCost) <= 1e-9 && abs(lead) < abs(bestLeadSec))) {
            bestCost = cost; bestLeadSec = lead; bestAssign = assign
        }
    }
    val assign = bestAssign

    // A syllable without a note of its own joins the nearest assigned syllable of the same word.
    val primary = IntArray(n) { -1 }
    for (p in 0 until n) {
        if (assign[p] < 0) {
            // Only unassigned syllables of the same word are merged; a word with no assigned
            // syllable gets no lyric.
            val prev = ((p - 1) downTo 0).firstOrNull { segments[it].wordIndex == segments[p].wordIndex && assign[it] >= 0 }
            val next = ((p + 1) until n).firstOrNull { segments[it].wordIndex == segments[p].wordIndex && assign[it] >= 0 }
            primary[p] = prev ?: next ?: -1
        } else primary[p] = p
    }
    // Merge syllables into notes: hyphenate only when the word continues on a later note.
    val mergedText = HashMap<Int, StringBuilder>()
    for (p in 0 until n) if (primary[p] >= 0) {
        mergedText.getOrPut(primary[p]) { StringBuilder() }.append(segments[p].text)
    }
    for ((p, sb) in mergedText) {
        val wi = segments[p].wordIndex
        // The hyphen marks a word whose later syllables land on another note; trailing punctuation
        // is added only on the word's last note.
        val continues = ((p + 1) until n).any { primary[it] >= 0 && primary[it] != p && segments[it].wordIndex == wi }
        val base = sb.toString()
        out[assign[p]] = out[assign[p]].copy(
            lyric = if (continues) "$base-" else base + (leadOn[wi] ?: ""),
            lyricLineStart = if ((0 until n).any { primary[it] == p && segments[it].lineStart }) true else null
        )
    }
    // `~` continuation: a note sustains an earlier word
    var prevNi = -1; var prevEndTime = Double.NEGATIVE_INFINITY
    // The extra pass with si == n fills notes after the last assigned one, using m as the upper
    // bound.
    for (si in 0..n) {
        val ni = if (si < n) assign[si] else m
        if (si < n && ni < 0) continue
        if (prevNi >= 0) for (j in (prevNi + 1) until ni) {
            // Only notes that start before the previous syllable's shifted end become "~"; later
            // unassigned notes stay empty.
            if (out[j].lyric == null && out[j].start < prevEndTime) out[j] = out[j].copy(lyric = "~")
        }
        if (si < n) { prevNi = ni; prevEndTime = segments[si].end + bestLeadSec }
    }
    return out
}

// One DTW pass at a fixed lead (in seconds) returns (cost, assign).
private fun computeAlignment(
    acc: Array<DoubleArray>, n: Int, m: Int, skip: Double,
    out: List<Note>, segments: List<Segment>, mv: Array<ByteArray>, lead: Double
): Pair<Double, IntArray> {
    acc[0][0] = 0.0
    for (i in 0..n) {
        val row = acc[i];
        val prow = if (i > 0) acc[i - 1] else null
        for (j in 0..m) {
            if (i == 0 && j == 0) continue
            // Starting from skip keeps move 0 only where no step applies, which is only at cell
            // (0,0); move 0 then reads as a segment skip during backtracking.
            var best = skip; var move = 0
            if (i > 0 && j > 0) {
                // Timing error per matched pair is capped at 3 s, so one far-off syllable costs no
                // more than about two and a half skipped segments (1.2 each).
                val d = prow!![j - 1] + min(abs(out[j - 1].start - (segments[i - 1].start + lead)), 3.0)
                if (d < best) { best = d; move = 1 }
            }
            // Skipping a note that starts before the current segment ends costs 0.05 because it is
            // held under that syllable; any other skipped note costs 0.35.
            if (j > 0) { val d = row[j - 1] + if (i > 0 && out[j - 1].start < segments[i - 1].end + lead) 0.05 else 0.35; if (d < best) { best = d; move = 2 } }
            if (i > 0) { val d = prow!![j] + 1.2; if (d < best) { best = d; move = 3 } }
            row[j] = best; mv[i][j] = move.toByte()
        }
    }
    val assign = IntArray(n) { -1 }
    var i = n; var j = m
    // The backtrack always reaches (0,0): row 0 only records move 2 and column 0 only move 3, so
    // every other move decreases i or j.
    while (!(i <= 0 && j <= 0)) {
        when (mv[i][j].toInt()) { 1 -> { assign[i - 1] = j - 1; i--; j-- }; 2 -> j--; else -> i-- }
    }
    return Pair(acc[n][m], assign)
}
