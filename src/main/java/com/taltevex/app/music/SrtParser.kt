/*
 * Turns SRT subtitle text into timed lyric cues and attaches those lyrics to notes. parseFile
 * reads a size-capped file, decodes it strictly and passes the text to parse. parse splits the
 * text into blocks, reads each block's timing line, cleans the text and keeps only cues sorted by
 * start. align gives each note to the cue it overlaps most, then distributeWords spreads that
 * cue's hyphenated pieces over its notes. The result is an SrtFit holding the updated notes and
 * match counts.
 */
package com.taltevex.app.music

import com.taltevex.app.model.Note
import okio.FileSystem
import okio.Path
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Hours take one to four digits, minutes and seconds 00 to 59, and milliseconds exactly three
 * digits after a comma or a dot.
 */
private val TIMESTAMP_REGEX = Regex("""(\d{1,4}):([0-5]\d):([0-5]\d)[,.](\d{3})""")
private val CUE_TIMING_REGEX = Regex("""^(${TIMESTAMP_REGEX.pattern})\s*-->\s*(${TIMESTAMP_REGEX.pattern})(?:\s+.*)?$""")
private val BLANK_LINES_REGEX = Regex("""\n(?:[ \t]*\n)+""")
/**
 * Matches b, i, u, s, font and br tags and {\an1} to {\an9} position codes, ignoring case.
 */
private val HTML_TAG_REGEX = Regex("""</?(?:b|i|u|s|font|br)(?:\s+[^<>]*)?\s*/?>|\{\\an[1-9]}""", RegexOption.IGNORE_CASE)
private val WHITESPACE_REGEX = Regex("""\s+""")

/** The SRT import as its callers name it. */
object SrtParser {
    fun parseFile(path: Path): List<SrtCue> = com.taltevex.app.music.parseFile(path)
    fun parse(raw: String): List<SrtCue> = com.taltevex.app.music.parse(raw)
    fun align(notes: List<Note>, cues: List<SrtCue>): SrtFit = com.taltevex.app.music.align(notes, cues)
}

private fun parseFile(path: Path): List<SrtCue> {
    val bytes = FileSystem.SYSTEM.read(path) {
        // request returns true only when at least 2,097,153 bytes are available, so a file of up
        // to 2,097,152 bytes passes.
        require(!request(2_097_153L)) { "Choose an SRT file under 2 MB." }
        readByteArray()
    }
    // Malformed UTF-8 throws instead of becoming replacement characters.
    return parse(bytes.decodeToString(throwOnInvalidSequence = true))
}

fun parse(raw: String): List<SrtCue> {
    // Removes a byte-order mark and turns all line endings into \n so that BLANK_LINES_REGEX can
    // separate the cues.
    val text = raw.removePrefix("\uFEFF").replace("\r\n", "\n").replace('\r', '\n').trim()
    require(text.isNotEmpty()) { "This SRT file is empty." }
    val result = BLANK_LINES_REGEX.split(text).mapIndexedNotNull { index, block ->
        val lines = block.lines()
        // A leading integer line is the optional cue number, so the timing line moves to the
        // second line.
        val timingIndex = if (lines.first().trim().toIntOrNull() != null) 1 else 0
        val timing = checkNotNull(lines.getOrNull(timingIndex)?.trim()) {
            "Invalid timestamps in SRT cue ${index + 1}."
        }
        val match = checkNotNull(CUE_TIMING_REGEX.matchEntire(timing)) {
            "Invalid timestamps in SRT cue ${index + 1}."
        }
        // Group 1 is the whole start timestamp and groups 2 to 5 are its parts, so group 6 is the
        // whole end timestamp.
        val start = parseTimestamp(match.groupValues[1])
        val end = parseTimestamp(match.groupValues[6])
        require(start < end) { "Invalid time range in SRT cue ${index + 1}." }
        val cue = lines.drop(timingIndex + 1).joinToString(" ")
            .replace(HTML_TAG_REGEX) { if (it.value.startsWith("<br", ignoreCase = true)) " " else "" }
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace(WHITESPACE_REGEX, " ")
            .trim()
        // Cues without a letter or digit, such as a line of ♪ symbols, or bracketed ones such as
        // "[Music]", are dropped.
        if (cue.none(Char::isLetterOrDigit)) null
        else if (cue.startsWith("[") && cue.endsWith("]")) null else SrtCue(start, end, cue.trim('♪', '♫', ' '))
    }.sortedBy(SrtCue::start)
    require(result.isNotEmpty()) { "No lyrics found in this SRT file." }
    return result
}

fun align(notes: List<Note>, cues: List<SrtCue>): SrtFit {
    val sortedCues = cues.sortedBy(SrtCue::start)
    val matched = List(sortedCues.size) { mutableListOf<Int>() }
    var nextCue = 0
    val overlapping = ArrayList<Int>()
    // Notes are visited in start order. overlapping holds every cue that has started before some
    // visited note's end and has not ended by the current note's start.
    for (i in notes.indices.sortedBy { notes[it].start }) {
        val note = notes[i]
        while (nextCue < sortedCues.size && sortedCues[nextCue].start < note.end) overlapping += nextCue++
        overlapping.removeAll { sortedCues[it].end <= note.start }
        var bestIndex = -1
        var bestOverlap = 0.0
        for (index in overlapping) {
            val cue = sortedCues[index]
            // Cues taken in for an earlier note that ended later can start after this note, and
            // every cue after them starts later still.
            if (cue.start >= note.end) break
            val overlap = min(note.end, cue.end) - max(note.start, cue.start)
            // The strict comparison means a tie goes to the earlier cue and intervals that only
            // touch never match. Notes that match no cue keep their lyric.
            if (overlap > bestOverlap) {
                bestOverlap = overlap
                bestIndex = index
            }
        }
        if (bestIndex >= 0) matched[bestIndex] += i
    }
    val aligned = notes.toMutableList()
    var cueCount = 0
    var noteCount = 0
    for (index in matched.indices) {
        val noteIndices = matched[index]
        if (noteIndices.isEmpty()) continue
        val cue = sortedCues[index]
        // Each word is passed through hyphenate, and every returned string becomes a piece tagged
        // with its word's index.
        val pieces = cue.text.split(' ').flatMapIndexed { wordIndex, word ->
            hyphenate(word).map { SrtPiece(wordIndex, it) }
        }
        val assignedWords = distributeWords(notes, noteIndices, cue, pieces)
        noteIndices.forEachIndexed { noteIndex, noteIndex2 ->
            aligned[noteIndex2] = notes[noteIndex2].copy(
                lyric = assignedWords[noteIndex],
                lyricLineStart = if (noteIndex == 0) true else null
            )
        }
        cueCount++
        noteCount += noteIndices.size
    }
    // cues.size counts every cue given, while cueCount counts only cues that received notes.
    return SrtFit(aligned, cueCount, cues.size, noteCount)
}

private fun distributeWords(
    notes: List<Note>,
    noteIndices: List<Int>,
    cue: SrtCue,
    pieces: List<SrtPiece>
): List<String> {
    val assignments = IntArray(pieces.size)
    // More pieces than notes: spread them evenly; otherwise follow each note's share of the cue's time.
    if (pieces.size > noteIndices.size) {
        // Piece p goes to note p*n/P, rounded down. With 5 pieces and 2 notes that gives
        // 0,0,0,1,1; Long keeps the product from overflowing.
        for (piece in pieces.indices)
            assignments[piece] =
                (piece.toLong() * noteIndices.size / pieces.size).toInt()
    } else {
        // cumulative[k] is the total time the first k notes spend inside the cue.
        val cumulative = DoubleArray(noteIndices.size + 1)
        noteIndices.forEachIndexed { index, noteIndex ->
            val note = notes[noteIndex]
            cumulative[index + 1] =
                cumulative[index] +
                min(cue.end, note.end) - max(cue.start, note.start)
        }
        var previousNote = 0
        for (piece in pieces.indices) {
            val target = cumulative.last() * piece / pieces.size
            // maxNote leaves one note for each remaining piece, and starting from previousNote
            // gives every piece its own note. With overlaps 1,1,2 and 2 pieces, the pieces land on
            // notes 0 and 2.
            val maxNote = noteIndices.size - pieces.size + piece
            var bestNote = previousNote
            while (bestNote < maxNote &&
                abs(cumulative[bestNote + 1] - target) < abs(cumulative[bestNote] - target))
                bestNote++
            assignments[piece] = bestNote
            previousNote = bestNote + 1
        }
    }
    val output = List(noteIndices.size) { StringBuilder() }
    pieces.forEachIndexed { index, piece ->
        val note = output[assignments[index]]
        // A space separates different words that share a note.
        if (index > 0 && assignments[index - 1] == assignments[index] &&
            pieces[index - 1].word != piece.word)
            note.append(' ')
        note.append(piece.text)
        // A hyphen marks a word that continues on the next note.
        if (index + 1 < pieces.size && assignments[index + 1] != assignments[index] &&
            pieces[index + 1].word == piece.word)
            note.append('-')
    }
    // Notes that received no piece get "~".
    return output.map { it.toString().ifEmpty { "~" } }
}

private fun parseTimestamp(value: String): Double {
    val groups = TIMESTAMP_REGEX.matchEntire(value)!!.groupValues
    // For example, 01:02:03,450 gives 3723.45 seconds.
    return groups[1].toInt() * 3600.0 + groups[2].toInt() * 60.0 + groups[3].toInt() +
            groups[4].toInt() / 1000.0
}
