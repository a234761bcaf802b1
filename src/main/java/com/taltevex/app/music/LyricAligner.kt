package com.taltevex.app.music

import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** CTC label ids: letters and the apostrophe map to 5..31, the word separator '|' to 4. */
private const val CTC_SPACE = 4

private val charIds: Map<Char, Int> = mapOf(
    'E' to 5, 'T' to 6, 'A' to 7, 'O' to 8, 'N' to 9, 'I' to 10, 'H' to 11,
    'S' to 12, 'R' to 13, 'D' to 14, 'L' to 15, 'U' to 16, 'M' to 17, 'W' to 18,
    'C' to 19, 'F' to 20, 'G' to 21, 'Y' to 22, 'P' to 23, 'B' to 24, 'V' to 25,
    'K' to 26, '\'' to 27, 'X' to 28, 'J' to 29, 'Q' to 30, 'Z' to 31, '|' to CTC_SPACE,
)

/** The alignable alphabet, with the space removed. */
private val alphabet: String = "ET AONIHSRDLUMWCFGYPBVK'XJQZ".filter { it != ' ' }

/**
 * CTC forced alignment of [labels] (ids 1..31) against per-frame [logits] ([T][32]). Each frame
 * is log-softmaxed, a Viterbi pass over the blank-interleaved label states (stay, advance, or
 * skip a blank between two different labels) finds the best path, and the backtrace gives every
 * label its first and last frame and its peak probability. Frame k lies at
 * [chunkStart] + k * 0.02 s; each label's end gets another 0.025 s. Returns null on invalid
 * input or when no finite path exists.
 */
internal suspend fun ctcAlign(
    logits: Array<FloatArray>,
    labels: IntArray,
    chunkStart: Double,
): List<AlignedCharacter>? {
    if (labels.isEmpty() || logits.isEmpty() || labels.size > logits.size) return null
    if (labels.any { it !in 1..31 }) return null
    val states = 2 * labels.size + 1
    // The backpointer table takes one byte per state and frame, so this caps it at 8 MB. For
    // example, 100 labels give 201 states, which allows up to 39,800 frames.
    if (states.toLong() * logits.size > 8_000_000L) return null
    val back = Array(logits.size) { ByteArray(states) }
    // Reject frames of the wrong size or with non-finite logits.
    val logp = logits.map { f ->
        require(f.size == 32 && f.all(Float::isFinite)) { return null }
        // Subtracting the maximum before exp keeps the sum from overflowing. lse is then the log
        // of the sum of exp(logits), so each row exponentiates to probabilities summing to 1.
        val mx = f.max()
        val lse = mx + ln(f.sumOf { exp((it - mx).toDouble()) })
        FloatArray(32) { (f[it] - lse).toFloat() }
    }
    var prev = DoubleArray(states) { Double.NEGATIVE_INFINITY }
    prev[0] = 0.0 // start in the leading blank
    for (t in logp.indices) {
        if (t % 64 == 0) currentCoroutineContext().ensureActive()
        val next = DoubleArray(states) { Double.NEGATIVE_INFINITY }
        for (s in 0 until states) {
            // Even states are blanks and use id 0. Odd state s holds labels[s / 2].
            val lab = if (s % 2 == 0) 0 else labels[s / 2]
            var best = prev[s]
            var m = 0
            if (s - 1 >= 0 && prev[s - 1] > best) { best = prev[s - 1]; m = 1 }
            // Skipping a blank is only allowed between two different labels.
            if (s - 2 >= 0 && s % 2 == 1 && labels[s / 2] != labels[s / 2 - 1] &&
                prev[s - 2] > best) { best = prev[s - 2]; m = 2 }
            next[s] = best + logp[t][lab]
            // m is the number of states moved back (0 stay, 1 advance, 2 skip), so the backtrace
            // can subtract it directly.
            back[t][s] = m.toByte()
        }
        prev = next
    }
    // A valid path ends either in the last label or in the trailing blank after it.
    var s = if (prev[states - 1] >= prev[states - 2]) states - 1 else states - 2
    // This test is false for negative infinity and for NaN, so either result counts as no path.
    if (!(abs(prev[s]) <= Double.MAX_VALUE)) return null // no finite path
    // Backtrace: record each label's first and last frame and its peak probability.
    val first = IntArray(labels.size) { -1 }
    val last = IntArray(labels.size)
    val peak = DoubleArray(labels.size)
    for (t in logp.indices.reversed()) {
        if (s % 2 == 1) {
            val k = s / 2
            // Going backward, the first time a label's state is reached is its last frame. Later
            // visits keep moving first down to its earliest frame.
            if (first[k] < 0) last[k] = t // first visit going backward is the label's last frame
            first[k] = t
            // peak starts at 0, and exp of a log-probability lies in (0, 1], so every emitted
            // label gets a positive peak.
            peak[k] = max(peak[k], exp(logp[t][labels[k]].toDouble()))
        }
        s -= back[t][s].toInt()
    }
    // A label is missing when the backtrace never passes through its state.
    if (first.any { it < 0 }) return null // some label was never emitted
    return labels.indices.map { k ->
        AlignedCharacter(
            start = chunkStart + first[k] * 0.02,
            end = chunkStart + last[k] * 0.02 + 0.025,
            confidence = peak[k],
        )
    }
}

/**
 * Refines word timings by CTC alignment of the audio around each group of words. A group
 * covers at most 55 words whose onsets lie within 17 s of the slice start; only words whose
 * letters all belong to the alphabet are aligned. A word takes the aligned timing when at least
 * half of its characters reach a confidence of 0.01, its best character reaches 0.1 and its
 * syllable starts increase; it then also gets those syllable starts and is marked aligned.
 * Aligned words that moved more than 0.7 s are dropped, and neighbours that end up out of order
 * go back to their original timing. [onProgress] receives the fraction of words processed.
 */
internal suspend fun alignWords(
    engine: TranscriptionEngine,
    modelId: String,
    samples: FloatArray, // 16 kHz samples
    lines: List<HeardLine>,
    offset: Double,
    onProgress: (Float) -> Unit,
): List<HeardLine> {
    val words = lines.flatMap { it.words }
    val snapped = HashMap<Int, HeardWord>()
    var i = 0
    while (i < words.size) {
        currentCoroutineContext().ensureActive()
        val t0 = words[i].t0 - offset
        // The slice starts 1 s before the first word and ends 0.4 s after the next group's first
        // word (or 1 s after the last word), at most 20 s after its start.
        val begin = ((maxOf(t0 - 1.0, 0.0) * 16_000).toInt()).coerceAtMost(samples.size)
        var end = i + 1
        // A group grows while the next word starts less than 17 s after the slice start and holds
        // fewer than 55 words.
        while (end < words.size &&
            words[end].t0 - offset - begin / 16_000.0 < 17.0 && end - i < 55) end++
        val limit = offset + samples.size / 16_000.0
        val next = words.getOrNull(end)
        // If the next group starts at 30.0, the slice ends at 30.4. It is cut back to at most 20 s
        // past its start and to the end of the samples.
        val finish = min(limit, min(next?.t0?.plus(0.4) ?: (words[end - 1].t1 + 1.0),
            offset + begin / 16_000.0 + 20.0))
        val finishIndex = ((finish - offset) * 16_000).toInt().coerceIn(begin, samples.size)
        val chunk = samples.copyOfRange(begin, finishIndex)
        // Only words that have letters, all of them inside the alphabet, can be aligned.
        val spanned = (i until end).filter { k ->
            val letters = words[k].w.filter(Char::isLetter)
            letters.isNotEmpty() && letters.all { it.uppercaseChar() in alphabet }
        }
        // The lower limit is 400 samples, which is 25 ms at 16 kHz.
        if (chunk.size >= 400 && spanned.isNotEmpty()) {
            val mean = chunk.sumOf { it.toDouble() } / chunk.size
            val variance = chunk.sumOf { (it - mean) * (it - mean) } / chunk.size
            // Near-silent chunks are skipped instead of being scaled up into noise.
            if (variance > 1e-9) {
                val sd = sqrt(variance + 1e-7)
                for (n in chunk.indices) chunk[n] = ((chunk[n] - mean) / sd).toFloat() // zero mean, unit variance
                val outputs = engine.runPipelineSingle(
                    modelId,
                    mapOf("input_values" to TensorData.ofFloats(chunk, 1L, chunk.size.toLong())),
                    "logits",
                )
                @Suppress("UNCHECKED_CAST")
                val logits = (outputs as Array<Array<FloatArray>>)[0]
                // Words are joined by the separator id; each word keeps its range of label indices.
                val ids = arrayListOf<Int>()
                val ranges = spanned.map { k ->
                    if (ids.isNotEmpty()) ids += CTC_SPACE
                    val begin2 = ids.size
                    // normalizeText keeps only characters in charIds other than '|', so getValue
                    // always finds an id here.
                    words[k].w.normalizeText().forEach { ids += charIds.getValue(it) }
                    begin2 until ids.size
                }
                val chars = ctcAlign(logits, ids.toIntArray(), offset + begin / 16_000.0)
                if (chars != null) spanned.forEachIndexed { listed, k ->
                    val word = words[k]
                    val wordChars = ranges[listed].map(chars::get)
                    if (wordChars.isEmpty()) return@forEachIndexed
                    val creatures = wordChars.count { it.confidence >= 0.01 }
                    // With 5 characters, at least 3 must reach 0.01.
                    if (creatures < (wordChars.size + 1) / 2) return@forEachIndexed
                    if (wordChars.maxOf { it.confidence } < 0.10) return@forEachIndexed
                    val syllables = hyphenate(word.w.trim(), "en")
                    var cursor = 0
                    // Each syllable starts at the character where the previous syllables' letters
                    // run out. The index is clamped so hyphenation that produces extra letters
                    // stays inside the word.
                    val starts = syllables.map { syllable ->
                        val start = wordChars[min(cursor, wordChars.lastIndex)].start
                        cursor += syllable.normalizeText().length
                        start
                    }
                    // The syllable starts must strictly increase; equal starts reject the word.
                    if (!starts.zipWithNext().all { (a, b) -> a < b }) return@forEachIndexed
                    snapped[k] = word.copy(
                        t0 = wordChars.first().start,
                        t1 = wordChars.last().end,
                        syllableTimes = starts,
                        acousticTiming = true,
                    )
                }
            }
        }
        i = end
        onProgress(i.toFloat() / words.size)
    }
    val polished = words.mapIndexed { k, word ->
        snapped[k]?.takeIf { (it.t0 - word.t0).absoluteValue <= 0.7 } ?: word
    }.toMutableList()
    // Revert neighbours whose starts no longer increase to their original timing.
    var repaired = true
    // Reverting one pair can leave its other neighbour out of order, so the pass repeats. Each
    // revert restores an original word that is never changed again, so the loop ends.
    while (repaired) {
        repaired = false
        for (k in 1 until polished.size) if (polished[k].t0 <= polished[k - 1].t0) {
            if (polished[k] !== words[k]) { polished[k] = words[k]; repaired = true }
            if (polished[k - 1] !== words[k - 1]) { polished[k - 1] = words[k - 1]; repaired = true }
        }
    }
    var next = 0
    // polished follows the flatMap order of lines, so one running index hands every line back its
    // own words.
    return lines.map { line -> line.copy(words = line.words.map { polished[next++] }) }
}

private fun String.normalizeText(): String = uppercase()
    .replace('’', '\'')
    .filter { it in charIds && it != '|' }
