/*
 * Reads and writes UltraStar karaoke text. parseSong turns a document's headers, voice switches,
 * sentence markers and note rows into per-voice NoteWorkspaces, with times in seconds and pitches
 * as MIDI numbers. writeUltraStar turns edited workspaces back into text. Export parses the source
 * document again and matches each note to its zero-based source line through ultraStarLine, so
 * unchanged rows, header spelling, line endings and text after the end marker can be copied as
 * they are. When edited timings fall between beats, the beat grid is subdivided, and every reused
 * beat number, marker and medley header is multiplied by the same factor.
 */
package com.taltevex.app.music

import com.taltevex.app.model.Note
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.model.UltraStarDocument
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Covers CRLF, lone CR and LF, so files from any platform split into the same rows; the CRLF
 * alternative comes first so one CRLF is not read as two breaks.
 */
private val lineBreakPattern = Regex("\r\n|\r|\n")
/**
 * Tabs, spaces and several Unicode space characters that may separate fields inside a row; the
 * UltraStar patterns below are built from this class.
 */
private const val ultraStarWhitespace = "[\\t\\u000B\\u000C \\u0085\\u00A0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]"
/**
 * Group 1 is the key (anything up to the first colon) and group 2 the raw value; both are trimmed
 * by callers.
 */
private val headerPattern = Regex("^$ultraStarWhitespace*#$ultraStarWhitespace*([^:]+):$ultraStarWhitespace*(.*)$")
/**
 * Groups are the one-character note kind, signed start beat, unsigned duration, signed pitch and
 * lyric; the lyric follows exactly one separator, so further leading spaces stay in group 5 and
 * mark a word boundary.
 */
private val notePattern = Regex("^$ultraStarWhitespace*([!-~])$ultraStarWhitespace+(-?\\d+)$ultraStarWhitespace+(\\d+)$ultraStarWhitespace+(-?\\d+)(?:$ultraStarWhitespace(.*))?$")
/**
 * Matched against trimmed lines; the number must not start with 0, and values above 9 are rejected
 * by the callers.
 */
private val voicePattern = Regex("^P$ultraStarWhitespace*([1-9]\\d*)$ultraStarWhitespace*$", RegexOption.IGNORE_CASE)
/**
 * Group 1 is the marker beat; the optional group 2 is the beat advance used in relative files.
 */
private val sentencePattern = Regex("^$ultraStarWhitespace*-$ultraStarWhitespace*(-?\\d+)(?:$ultraStarWhitespace+(-?\\d+))?$ultraStarWhitespace*$")

/**
 * Returns only media-file headers, for callers that need them without parsing notes; a repeated
 * key keeps its last value, and reading stops at the first line that trims to "E".
 */
fun parseMediaTags(raw: String): Map<String, String> =
    raw.removePrefix("\uFEFF").lineSequence().takeWhile { it.trim() != "E" }.mapNotNull { line ->
        val m = headerPattern.matchEntire(line) ?: return@mapNotNull null
        val k = m.groupValues[1].trim().uppercase()
        // Keys are uppercased, so "#cover:" and "#COVER:" land under the same entry.
        if (k in listOf("COVER", "BACKGROUND", "VIDEO", "VIDEOGAP")) k to m.groupValues[2].trim() else null
    }.toMap()

fun parseSong(raw: String): UltraStarSong {
    // The limit counts UTF-16 characters, not bytes.
    require(raw.length <= 4 * 1024 * 1024) { "UltraStar documents are limited to 4 MB." }
    val normalized = raw.removePrefix("\uFEFF")
    val lines = normalized.split(lineBreakPattern)
    require(lines.size <= 200_000) { "This UltraStar document has too many lines." }
    // Header keys are uppercased and values trimmed; a repeated key keeps its last value.
    val headers = lines.takeWhile { it.trim() != "E" }.mapNotNull { headerPattern.matchEntire(it)?.let { m -> m.groupValues[1].trim().uppercase() to m.groupValues[2].trim() } }.toMap()
    // A blank VERSION is treated as missing; any other value must look like 1.x.y, or parsing
    // stops.
    headers["VERSION"]?.takeIf { it.isNotBlank() }?.let { require(Regex("1\\.\\d+\\.\\d+").matches(it)) { "Unsupported UltraStar version $it. The project was not changed." } }
    // Accepts a comma as decimal separator, e.g. "312,5" becomes 312.5.
    val bpm = headers["BPM"]?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0 } ?: throw IllegalArgumentException("UltraStar needs a positive #BPM.")
    val gapMs = headers["GAP"]?.takeIf { it.isNotBlank() }?.let { it.replace(',', '.').toDoubleOrNull() ?: throw IllegalStateException("Invalid #GAP.") } ?: 0.0
    require(gapMs.isFinite()) { "Invalid #GAP." }
    // UltraStar beats are quarter beats, so BPM 300 gives 60 / 1200 = 0.05 s per beat.
    val beat = 60.0 / (bpm * 4.0)
    val relative = headers["RELATIVE"].equals("yes", true)
    val notesByVoice = linkedMapOf<Int, MutableList<Note>>()
    val syllablesByVoice = linkedMapOf<Int, MutableList<Pair<String, Boolean>>>()
    // Running beat offset per voice in relative files, advanced by the second number of each
    // sentence marker.
    val relativeOffsets = linkedMapOf<Int, Long>()
    // Voices that have a pending sentence marker, so the next note in that voice is flagged as
    // starting a lyric line.
    val lineStartVoices = mutableSetOf<Int>()
    val warnings = linkedSetOf<String>()
    var voice = 1
    for ((index, original) in lines.withIndex()) {
        val line = original.trim()
        if (line == "E") break
        // Header rows are tested against the untrimmed line, because the header pattern already
        // allows leading whitespace.
        if (line.isEmpty() || headerPattern.matches(original)) continue
        val voiceMatch = voicePattern.matchEntire(line)
        if (voiceMatch != null) {
            voice = voiceMatch.groupValues[1].toIntOrNull() ?: throw IllegalStateException("Invalid voice on line ${index + 1}.")
            require(voice in 1..9) { "UltraStar supports voices 1–9." }
            // A voice switch creates an empty list, so a voice with no notes still becomes a
            // workspace.
            notesByVoice.getOrPut(voice) { mutableListOf() }
            continue
        }
        val sentenceMatch = sentencePattern.matchEntire(original)
        if (sentenceMatch != null) {
            lineStartVoices += voice
            if (relative) {
                // A relative marker without its second number stops the parse, because the offsets
                // of all later notes in that voice depend on it.
                relativeOffsets[voice] = (relativeOffsets[voice] ?: 0L) + (sentenceMatch.groupValues[2].toLongOrNull() ?: throw IllegalStateException("Relative UltraStar needs two numbers on line ${index + 1}."))
            }
            continue
        }
        val match = notePattern.matchEntire(original) ?: throw IllegalStateException("Unsupported UltraStar row ${index + 1}: $line. The project was not changed.")
        val kind = match.groupValues[1]
        // These kinds are rejected even though they fit the note pattern, because they would clash
        // with headers, markers, voice switches and the end marker.
        require(kind !in listOf("#", "-", "P", "E", "B")) { "Unsupported UltraStar instruction on line ${index + 1}." }
        val beatStart = match.groupValues[2].toLongOrNull() ?: throw IllegalStateException("Invalid start on line ${index + 1}.")
        val beatDuration = match.groupValues[3].toLongOrNull() ?: throw IllegalStateException("Invalid duration on line ${index + 1}.")
        val midi = match.groupValues[4].toIntOrNull() ?: throw IllegalStateException("Invalid pitch on line ${index + 1}.")
        // Example: GAP 1500, BPM 300, beat 8, relative offset 2 gives 1.5 + 10 × 0.05 = 2.0 s.
        val startSec = gapMs / 1000 + (beatStart + (relativeOffsets[voice] ?: 0L)) * beat
        val durSec = beatDuration * beat
        require(startSec.isFinite() && durSec.isFinite() && abs(startSec) <= 86_400.0 && durSec <= 86_400.0) { "Invalid timing on line ${index + 1}." }
        val lyric = match.groupValues[5]
        val starts = voice in lineStartVoices
        // Clearing the flag means only the first note after a marker starts the line.
        lineStartVoices -= voice
        notesByVoice.getOrPut(voice) { mutableListOf() } += Note(
            start = startSec,
            duration = durSec,
            midi = midi,
            lyric = lyric.trim().ifEmpty { null },
            lyricLineStart = starts.takeIf { it },
            type = kind.takeUnless { it == ":" },
            ultraStarLine = index,
        )
        // The untrimmed lyric is kept beside each note, at the same index, because joinSyllables
        // needs its spacing. This only works while notes stay in parse order.
        syllablesByVoice.getOrPut(voice) { mutableListOf() } += lyric to starts
        if (kind !in listOf(":", "*", "F", "R", "G")) {
            // The note is still kept with its kind, so export can write it back unchanged.
            warnings += "Unknown note type “$kind” is retained and treated as freestyle."
        }
    }
    // Also true when the file has only voice switches and no note rows.
    if (notesByVoice.values.all { it.isEmpty() }) throw IllegalArgumentException("No notes found in this UltraStar file.")

    val pitchShifts = linkedMapOf<Int, Long>()
    notesByVoice.forEach { (voiceNumber, voiceNotes) ->
        val shiftHeader = "TALTEVEX-PITCHSHIFT-P$voiceNumber"
        // An explicit shift must be a whole number of octaves; writeUltraStar writes this header
        // back so register changes survive a round trip.
        val explicitShift = headers[shiftHeader]?.let {
            val shift = it.toLongOrNull() ?: throw IllegalStateException("Invalid #$shiftHeader.")
            require(shift in -4_294_967_296L..4_294_967_296L && shift % 12L == 0L) {
                "Invalid #$shiftHeader."
            }
            shift
        }
        // UltraStar pitch 0 is taken as MIDI 60. Unpitched notes are left out, so if no note is
        // pitched the list is empty and no shift is computed.
        val rawMidi = voiceNotes.filter { it.pitched }.map { it.midi + 60L }
        // Legacy files without an explicit shift are moved by whole octaves into the MIDI range.
        val shift = explicitShift ?: if (rawMidi.any { it !in 0L..127L }) {
            val lo = rawMidi.minOrNull()!!
            val hi = rawMidi.maxOrNull()!!
            // min is the smallest octave shift that brings the highest pitch down to 127; max is
            // the largest that keeps the lowest at or above 0.
            val min = (ceil((hi - 127L) / 12.0).toLong()) * 12L
            val max = (floor(lo / 12.0).toLong()) * 12L
            require(min <= max) {
                "Vocal $voiceNumber spans too many octaves to fit MIDI without changing its intervals."
            }
            // Prefers the shift that centres the voice on MIDI 60. Example: raw MIDI 140..160
            // gives min 36, max 132 and centre rint(7.5) × 12 = 96, so pitches become 44..64.
            // Math.rint rounds halves to even.
            val center = Math.rint((lo / 2.0 + hi / 2.0 - 60.0) / 12.0).toLong() * 12L
            center.coerceIn(min, max)
        } else 0L
        // Only non-zero shifts are recorded; export adds them back to restore the source register.
        if (shift != 0L) pitchShifts[voiceNumber] = shift
        if (explicitShift == null && shift != 0L) {
            val octaves = abs(shift) / 12L
            // A positive shift lowers the pitches; the octave count is the shift divided by 12.
            warnings += "Vocal $voiceNumber: legacy pitches moved ${if (shift > 0) "down" else "up"} $octaves octaves for playback. Original heights are retained for export."
        }
        voiceNotes.indices.forEach { i ->
            val note = voiceNotes[i]
            val internalMidi = note.midi + 60L - shift
            // Unpitched notes may fall outside the range and are clamped without error; pitched
            // notes must fit after the shift.
            require(!note.pitched || internalMidi in 0L..127L) {
                "Pitch outside the MIDI range on line ${(note.ultraStarLine ?: 0) + 1} after #$shiftHeader."
            }
            voiceNotes[i] = note.copy(midi = internalMidi.coerceIn(0L, 127L).toInt())
        }
    }

    // Marks syllables that continue into the next sung syllable of the same word with a trailing hyphen.
    fun joinSyllables(notes: MutableList<Note>, syllables: List<Pair<String, Boolean>>) {
        // Runs on parse-ordered notes, whose indices line up with the syllable list; sorting
        // happens only later, when workspaces are built.
        notes.indices.forEach { i ->
            val current = notes[i].lyric ?: return@forEach
            // A "~" lyric only extends the previous syllable, so it never gets a hyphen.
            if (current == "~") return@forEach
            var simpleBoundary = syllables[i].first.endsWith(" ") || syllables[i].first.endsWith("\t")
            var j = i + 1
            while (j < notes.size && !simpleBoundary) {
                // Later notes are scanned until the next real lyric. A line start or a leading
                // space or tab on the way ends the word, while a trailing space on a skipped "~"
                // or empty note also counts.
                simpleBoundary = syllables[j].second || syllables[j].first.startsWith(" ") || syllables[j].first.startsWith("\t")
                val lyric = notes[j].lyric
                if (lyric != null && lyric != "~") break
                simpleBoundary = simpleBoundary || syllables[j].first.endsWith(" ")
                j++
            }
            val nextLyric = notes.getOrNull(j)?.lyric
            // Example: syllables "Hel" then "lo" with no space give "Hel-"; "Hel " followed by
            // "lo" stays unchanged, and so does a syllable already ending in a hyphen.
            if (!simpleBoundary && nextLyric != null && !nextLyric.startsWith("~") && !current.endsWith("-")) notes[i] = notes[i].copy(lyric = "$current-")
        }
    }
    val workspaces = notesByVoice.map { (voiceNumber, voiceNotes) ->
        joinSyllables(voiceNotes, syllablesByVoice[voiceNumber].orEmpty())
        NoteWorkspace(
            id = "ultrastar-$voiceNumber",
            name = (headers["P$voiceNumber"] ?: headers["DUETSINGERP$voiceNumber"] ?: "Vocal $voiceNumber").trim().take(80).ifBlank { "Vocal $voiceNumber" },
            notes = voiceNotes.sortedBy { it.start },
            ultraStarVoice = voiceNumber,
        )
    }
    // "#TALTEVEX-BPM:none" means no grid tempo; a missing or invalid value falls back to the file's
    // BPM.
    val gridBpm = if (headers["TALTEVEX-BPM"].equals("none", true)) null
        else headers["TALTEVEX-BPM"]?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0 } ?: bpm
    // notes comes from the first workspace created, which is the first voice seen in the file, or
    // voice 1 when notes appear before any voice switch.
    return UltraStarSong(
        title = headers["TITLE"].orEmpty().take(200),
        artist = headers["ARTIST"].orEmpty().take(200),
        bpm = bpm,
        notes = workspaces.first().notes,
        workspaces = workspaces,
        document = UltraStarDocument(raw),
        warnings = warnings.toList(),
        tags = headers,
        gridBpm = gridBpm,
        pitchShifts = pitchShifts,
    )
}

/**
 * Source-line data for export: the voice the line belongs to, that voice's relative offset before
 * the line, and, for note rows, the marker lines seen since the previous note in that voice.
 */
private data class VoiceContext(val voice: Int, val offset: Long, val markers: List<Int>)

/**
 * An existing source tempo is kept. Otherwise the chosen tempo, or 120, is scaled by a whole
 * factor to at least 600 BPM for a finer grid: 120 × 5 = 600, 90 × 7 = 630.
 */
fun resolveBpm(bpm: Double?, existingBpm: Double?): Double = existingBpm ?: run {
    val source = bpm?.takeIf { it.isFinite() && it > 0.0 } ?: 120.0
    source * ceil(600.0 / source)
}

fun writeUltraStar(title: String, artist: String, bpm: Double?, notes: List<Note>, mp3FileName: String?, workspaces: List<NoteWorkspace>, source: UltraStarDocument?): String {
    // The source text is parsed again to recover original notes, tags and pitch shifts; a source
    // that no longer parses stops the export.
    val original = source?.let { parseSong(it.text) }
    val sourceWorkspaces = workspaces.ifEmpty { listOf(NoteWorkspace("main", "Vocal 1", notes)) }
    require(sourceWorkspaces.size <= 9) { "UltraStar supports at most 9 vocal parts. Export a Taltevex project to retain all parts." }
    val reservedVoices = sourceWorkspaces.mapNotNull { it.ultraStarVoice?.takeIf { voice -> voice in 1..9 } }.toSet()
    val usedVoices = mutableSetOf<Int>()
    val exportWorkspaces = sourceWorkspaces.map { workspace ->
        val voice = workspace.ultraStarVoice?.takeIf { it in 1..9 && it !in usedVoices }
            ?: (1..9).first { it !in usedVoices && it !in reservedVoices }
        usedVoices += voice
        workspace.copy(notes = workspace.notes.sortedBy { it.start }, ultraStarVoice = voice)
    }
    val inputBpm = bpm
    val exportGridBpm = resolveBpm(inputBpm, original?.bpm)
    // With a source, its GAP is kept, or 0 when the GAP is missing or unreadable. A new file puts
    // GAP at the earliest note, rounded to whole milliseconds.
    val gapMs = original?.tags?.get("GAP")?.replace(',', '.')?.toDoubleOrNull()
        ?: if (original != null) 0.0 else Math.rint((sourceWorkspaces.flatMap { it.notes }.minOfOrNull { it.start } ?: 0.0) * 1000)
    val gridBeat = 60.0 / (exportGridBpm * 4.0)
    val originalNotesByLine = original?.workspaces?.flatMap { it.notes }?.associateBy { it.ultraStarLine }.orEmpty()
    // Only notes that are new or whose start or duration differ from their source row decide the
    // grid scale; untouched rows keep their beat numbers, multiplied by the scale.
    val exportedNotes = exportWorkspaces.flatMap { it.notes }.filter { note ->
        val old = originalNotesByLine[note.ultraStarLine]
        old == null || old.start != note.start || old.duration != note.duration
    }
    // A scale fits when each start, measured from GAP, and each duration lies within 0.5 ms of a
    // multiple of beat / scale, and every non-zero duration spans at least one step.
    fun isRescaleExact(notes: List<Note>, beat: Double, scale: Long): Boolean = notes.all {
        val newGrid = beat / scale
        abs(Math.rint((it.start - gapMs / 1000.0) / newGrid) * newGrid - (it.start - gapMs / 1000.0)) <= 0.0005 &&
            abs(Math.rint(it.duration / newGrid) * newGrid - it.duration) <= 0.0005 &&
            (it.duration == 0.0 || Math.rint(it.duration / newGrid) >= 1.0)
    }
    // Smallest beat subdivision that keeps every changed note on the UltraStar grid.
    val scale = (1L..minOf(128L, ceil(gridBeat / 0.001).toLong().coerceIn(1L, 1_000_000L))).firstOrNull { isRescaleExact(exportedNotes, gridBeat, it) }
        ?: ceil(gridBeat / 0.001).toLong().coerceIn(1L, 1_000_000L).takeIf { isRescaleExact(exportedNotes, gridBeat, it) }
        ?: throw IllegalArgumentException("These note timings cannot be represented safely in UltraStar. Export a Taltevex project instead.")
    val exportBpm = exportGridBpm * scale.toDouble()
    require(exportBpm.isFinite()) { "UltraStar tempo is too large." }
    val exportBeat = gridBeat / scale.toDouble()
    val relativeOutput = original?.tags?.get("RELATIVE").equals("yes", ignoreCase = true)
    val originalText = source?.text
    val originalLines = originalText?.removePrefix("\uFEFF")?.split(lineBreakPattern).orEmpty()
    fun Long.rescaled(): Long {
        if (scale == 1L) return this
        // Fails before the multiplication could overflow a Long.
        require(this <= Long.MAX_VALUE / scale && this >= Long.MIN_VALUE / scale) {
            "UltraStar beat values are too large to rescale safely."
        }
        return this * scale
    }
    // Keeps CRLF when present and lone CR only when the text has no LF; anything else, including a
    // new file, uses LF.
    val newline = when {
        originalText?.contains("\r\n") == true -> "\r\n"
        originalText?.contains('\r') == true && originalText?.contains('\n') == false -> "\r"
        else -> "\n"
    }
    fun Double.secondsToBeat(): Long = Math.rint((this - gapMs / 1000.0) / exportBeat).toLong()
    // Replays the source rows the way parseSong does, keyed by line index. The offset stored for a
    // line is the one in force before it, so a marker's own advance applies only from the next
    // line on.
    fun voiceContexts(): Map<Int, VoiceContext> {
        var voice = 1
        val offsets = mutableMapOf<Int, Long>()
        val markers = mutableMapOf<Int, MutableList<Int>>()
        val result = mutableMapOf<Int, VoiceContext>()
        for ((index, line) in originalLines.withIndex()) {
            if (line.trim() == "E") break
            voicePattern.matchEntire(line.trim())?.let { voice = it.groupValues[1].toInt() }
            val note = notePattern.matches(line)
            val marker = sentencePattern.matchEntire(line)
            if (note || marker != null) {
                result[index] = VoiceContext(voice, offsets[voice] ?: 0L, if (note) markers[voice].orEmpty().toList() else emptyList())
            }
            marker?.let {
                markers.getOrPut(voice) { mutableListOf() } += index
                if (relativeOutput) offsets[voice] = (offsets[voice] ?: 0L) + (it.groupValues[2].toLongOrNull() ?: 0L)
            }
            // A note consumes the pending markers, so each marker list belongs to exactly one
            // following note.
            if (note) markers[voice]?.clear()
        }
        return result
    }
    val voiceIndex = voiceContexts()
    val overrides = linkedMapOf<String, String>()
    if (original == null || title != original.title) overrides["TITLE"] = title.flattenLine()
    if (original == null || artist != original.artist) overrides["ARTIST"] = artist.flattenLine()
    // MP3 is added to an existing file only when it names no audio under AUDIO or MP3, so an
    // existing audio reference is never replaced.
    if (original != null && original.tags["AUDIO"].isNullOrBlank() && original.tags["MP3"].isNullOrBlank()) mp3FileName?.let { overrides["MP3"] = it.flattenLine() }
    val gridValue = inputBpm?.takeIf { it.isFinite() && it > 0.0 }?.let(::formatNumber) ?: "none"
    // TALTEVEX-BPM records the editing grid tempo, or "none", whenever it cannot be derived from
    // BPM alone: after subdivision, after a grid change, or for a new file whose BPM was raised by
    // resolveBpm.
    if (scale != 1L || original != null && original.gridBpm != inputBpm || original == null && inputBpm != exportBpm) overrides["TALTEVEX-BPM"] = gridValue
    if (scale != 1L) {
        overrides["BPM"] = formatNumber(exportBpm)
        // Medley beats count in grid steps, so they are multiplied by the same scale as note
        // beats.
        listOf("MEDLEYSTARTBEAT", "MEDLEYENDBEAT").forEach { key ->
            val value = original?.tags?.get(key)
            if (original != null && !value.isNullOrBlank()) {
                overrides[key] = (value.toLongOrNull()
                    ?: throw IllegalStateException("Cannot rescale the invalid #$key value without losing data.")).rescaled().toString()
            }
        }
    }
    // A single voice-1 workspace from a file without voice lines is written without "P" lines or a
    // singer-name header.
    val metadataOnlyExport = exportWorkspaces.size <= 1 &&
        exportWorkspaces.first().ultraStarVoice == 1 &&
        originalLines.none { voicePattern.matches(it.trim()) }
    if (!metadataOnlyExport) exportWorkspaces.forEach { workspace ->
        val originalName = original?.workspaces?.firstOrNull { it.ultraStarVoice == workspace.ultraStarVoice }?.name
        if (originalName != workspace.name) overrides["P${workspace.ultraStarVoice}"] = workspace.name.flattenLine()
    }

    val originalByVoice = original?.workspaces?.associateBy { it.ultraStarVoice }.orEmpty()
    // The source can be rewritten row by row only when each voice keeps the same notes in the same
    // source order with the same line starts.
    val sameLayout = original != null && exportWorkspaces.size == originalByVoice.size &&
        exportWorkspaces.all { workspace ->
            val old = originalByVoice[workspace.ultraStarVoice] ?: return@all false
            workspace.notes.map { it.ultraStarLine } == old.notes.map { it.ultraStarLine } &&
                workspace.notes.zip(old.notes).all { (new, old) -> new.lyricLineStart == old.lyricLineStart }
        }
    // Maps each source line to the note before it in its voice, sorted by start, so a row can tell
    // whether the hyphen shown on its neighbour came from the source.
    val hiddenHyphenPredecessors = original?.workspaces?.flatMap { workspace ->
        workspace.notes.mapIndexed { index, note -> note.ultraStarLine to workspace.notes.getOrNull(index - 1) }
    }?.toMap().orEmpty()
    // With nothing changed, the source is returned exactly as given, including any byte-order
    // mark.
    if (sameLayout && overrides.isEmpty() &&
        exportWorkspaces.all { it.notes == originalByVoice[it.ultraStarVoice]?.notes }
    ) return source!!.text

    // Added after the unchanged check, so a plain round trip does not add headers; any other
    // export keeps the register shift.
    original?.pitchShifts?.forEach { (voice, shift) ->
        overrides["TALTEVEX-PITCHSHIFT-P$voice"] = shift.toString()
    }
    // beat is the voice's relative base in output beats, subtracted from absolute starts;
    // pitchShift is added back to reach the source register.
    fun Note.asRow(previous: Note?, indexInVoice: Int, beat: Long, pitchShift: Long): String {
        require(start.isFinite() && duration.isFinite() && duration >= 0.0 && midi in 0..127) {
            "A note cannot be represented in UltraStar."
        }
        val old = originalNotesByLine[ultraStarLine]
        val oldLine = ultraStarLine?.let(originalLines::getOrNull)?.let(notePattern::matchEntire)
        val previousHyphen = previous?.lyric?.endsWith('-')
        val oldPreviousHyphen = hiddenHyphenPredecessors[ultraStarLine]?.lyric?.endsWith('-')
        val exactVoice = ultraStarLine?.let(voiceIndex::get)
        val originalShift = original?.pitchShifts?.get(exactVoice?.voice) ?: 0L
        val pitchUnchanged = originalShift == pitchShift
        val beatUnchanged = exactVoice?.offset?.rescaled() == beat
        // The source row is copied only when note, neighbouring hyphen, pitch shift, relative base
        // and grid are all unchanged.
        val sameSubstantiveRow = old == this && previousHyphen == oldPreviousHyphen && pitchUnchanged &&
            beatUnchanged && scale == 1L
        if (sameSubstantiveRow) return originalLines[ultraStarLine!!]

        // Keeps the source lyric field, with its spacing, when the text and hyphen state match.
        val usePreviousLyric = old != null && old.lyric == lyric && previousHyphen == oldPreviousHyphen && oldLine != null
        val lyricText = when {
            usePreviousLyric -> requireNotNull(oldLine).groupValues[5]
            else -> formatLyric(this, previous, indexInVoice)
        }
        val startText = when {
            // A reused start is valid only if the relative base is unchanged; with subdivision,
            // the source number is multiplied.
            old != null && old.start == start && oldLine != null && beatUnchanged -> if (scale == 1L) oldLine.groupValues[2] else oldLine.groupValues[2].toLong().rescaled().toString()
            else -> (start.secondsToBeat() - beat).toString()
        }
        val durationText = when {
            old != null && old.duration == duration && oldLine != null -> if (scale == 1L) oldLine.groupValues[3] else oldLine.groupValues[3].toLong().rescaled().toString()
            else -> max(0L, Math.rint(duration / exportBeat).toLong()).toString()
        }
        val pitchText = when {
            old != null && old.midi == midi && pitchUnchanged &&
                (!pitched || old.pitched) && oldLine != null -> oldLine.groupValues[4]
            else -> (midi - 60L + pitchShift).also {
                require(it in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) {
                    "This pitch cannot be represented safely in the source UltraStar register."
                }
            }.toString()
        }
        return "${type ?: ":"} $startText $durationText $pitchText $lyricText"
    }

    val output = mutableListOf<String>()
    if (original != null) {
        // Source header lines are kept in place and order, and an override replaces a value while
        // keeping the key's source spelling.
        output += originalLines.takeWhile { it.trim() != "E" }.filter { headerPattern.matches(it) }.map { line ->
            val match = headerPattern.matchEntire(line) ?: return@map line
            val key = match.groupValues[1].trim().uppercase()
            overrides[key]?.let { "#${match.groupValues[1].trim()}:$it" } ?: line
        }
    } else {
        val safeTitle = title.trim().ifEmpty { "Untitled" }
        output += listOf(
            "#ENCODING:UTF8",
            "#TITLE:${safeTitle.flattenLine()}",
            "#ARTIST:${artist.flattenLine()}",
        )
        // A new file gets an MP3 header only when a file name is given.
        mp3FileName?.let { output += "#MP3:${it.flattenLine()}" }
        output += listOf("#BPM:${formatNumber(exportBpm)}", "#GAP:${formatNumber(gapMs)}")
    }
    val outputHeaderKeys = output.mapNotNull { line ->
        val m = headerPattern.matchEntire(line) ?: return@mapNotNull null
        m.groupValues[1].trim().uppercase()
    }.toSet()
    // Overrides whose key is not already a header line are appended after the existing headers.
    overrides.filterKeys { it !in outputHeaderKeys }.forEach { (key, value) -> output += "#$key:$value" }
    // Absolute, rescaled beat of the sentence marker on the given source line.
    fun markerBeat(index: Int): Long {
        val marker = sentencePattern.matchEntire(originalLines[index])!!
        // Adds the voice offset before the marker in relative files, then multiplies by the scale.
        return (marker.groupValues[1].toLong() + if (relativeOutput) voiceIndex[index]?.offset ?: 0L else 0L).rescaled()
    }
    // Writes a source marker, clamped between the previous note's end and the next note's start,
    // relative to voiceStartBeat. Returns the new base, voiceStartBeat plus the marker's advance.
    // Example: relative "- 40 24" at base 0 writes "- 40 24" and returns 24.
    fun appendRelativeLine(index: Int, voiceStartBeat: Long, earliest: Double? = null, latest: Double? = null): Long {
        val marker = sentencePattern.matchEntire(originalLines[index])!!
        var markerPosition = markerBeat(index)
        if (earliest != null) markerPosition = maxOf(earliest.secondsToBeat(), markerPosition)
        if (latest != null) markerPosition = minOf(latest.secondsToBeat(), markerPosition)
        val length = if (relativeOutput) (marker.groupValues[2].toLongOrNull() ?: 0L).rescaled() else 0L
        output += "- ${markerPosition - voiceStartBeat}${if (relativeOutput) " $length" else ""}"
        return voiceStartBeat + length
    }
    if (sameLayout) {
        val outputByIndex = linkedMapOf<Int, String>()
        // Every note here has a source line, because sameLayout required the same line lists.
        exportWorkspaces.forEach { workspace ->
            workspace.notes.forEachIndexed { indexInVoice, note ->
                val index = note.ultraStarLine!!
                val previous = workspace.notes.getOrNull(indexInVoice - 1)
                val relativeBeat = voiceIndex[index]?.offset?.rescaled() ?: 0L
                val pitchShift = original!!.pitchShifts[workspace.ultraStarVoice] ?: 0L
                outputByIndex[index] = note.asRow(previous, indexInVoice, relativeBeat, pitchShift)
            }
        }
        // Markers are rewritten only under subdivision; otherwise they keep their source text
        // through the fallback below.
        if (scale != 1L) {
        originalLines.forEachIndexed { index, line ->
                val marker = sentencePattern.matchEntire(line) ?: return@forEachIndexed
                if (voiceIndex.containsKey(index)) {
                outputByIndex[index] = "- ${marker.groupValues[1].toLong().rescaled()}${marker.groupValues[2].takeIf { it.isNotEmpty() }?.let { " ${it.toLong().rescaled()}" } ?: ""}"
                }
            }
        }
        // Rows from the end marker onward are left as they are.
        val limit = originalLines.indexOfFirst { it.trim() == "E" }.takeIf { it >= 0 } ?: originalLines.size
        val rebuilt = originalLines.mapIndexed { index, line ->
            if (index >= limit) line else outputByIndex[index] ?: overrides.resolveHeaderLine(line)
        }.toMutableList()
        val additionalOverrides = overrides.filterKeys { it !in original!!.tags }
        // New header keys go just before the first row that is neither blank nor a header.
        val insertAt = rebuilt.indexOfFirst { it.isNotBlank() && !headerPattern.matches(it) }.let { if (it < 0) rebuilt.size else it }
        rebuilt.addAll(insertAt, additionalOverrides.map { "#${it.key}:${it.value}" })
        val rebuiltText = rebuilt.joinToString(newline)
        val unchangedText = source!!.text.removePrefix("\uFEFF")
        // Comparing against the text without its byte-order mark lets an unchanged result return
        // the source with its mark intact.
        return if (rebuiltText == unchangedText) source.text else normalizeEncoding(rebuiltText)
    }
    exportWorkspaces.forEach { workspace ->
        if (!metadataOnlyExport) output += "P${workspace.ultraStarVoice}"
        var voiceStartBeat = 0L
        // Sorted source note lines of this voice, used to find the note each marker stood before.
        val originalVoiceLines = originalByVoice[workspace.ultraStarVoice]?.notes?.mapNotNull { it.ultraStarLine }?.sorted().orEmpty()
        val exportedVoiceLines = workspace.notes.mapNotNull { it.ultraStarLine }.toSet()
        // Markers whose following note in the source was deleted or moved have no row to attach
        // to; they are merged into the output by beat instead.
        val unmatchedMarkers = voiceIndex
            .filter { (index, context) -> context.voice == workspace.ultraStarVoice && sentencePattern.matches(originalLines[index]) }
            .keys.filter { index ->
                val sortedIndex = originalVoiceLines.binarySearch(index)
                val nextNoteLine = originalVoiceLines.getOrNull(if (sortedIndex < 0) -sortedIndex - 1 else sortedIndex + 1)
                nextNoteLine != null && nextNoteLine !in exportedVoiceLines
            }.sortedBy { index -> markerBeat(index) }
        var markerCursor = 0
        workspace.notes.forEachIndexed { index, note ->
            val previous = workspace.notes.getOrNull(index - 1)
            var appendedMarker = false
            // Pending markers are written once the next note reaches their beat, so they stay in
            // time order.
            while (markerCursor < unmatchedMarkers.size && markerBeat(unmatchedMarkers[markerCursor]) <= note.start.secondsToBeat()) {
                voiceStartBeat = appendRelativeLine(unmatchedMarkers[markerCursor], voiceStartBeat, previous?.end, note.start)
                markerCursor++
                appendedMarker = true
            }
            if (note.lyricLineStart == true) {
                val preserveOriginalMarkers = originalNotesByLine[note.ultraStarLine]?.lyricLineStart == true
                // A note that started a line in the source gets its own source markers back; a new
                // line start gets one generated marker.
                val physicalMarkers = if (preserveOriginalMarkers) note.ultraStarLine?.let(voiceIndex::get)?.markers.orEmpty() else emptyList()
                if (physicalMarkers.isNotEmpty()) {
                    physicalMarkers.forEach { markerIndex ->
                        voiceStartBeat = appendRelativeLine(markerIndex, voiceStartBeat, previous?.end, note.start)
                    }
                } else if (index > 0 && !appendedMarker) {
                    val first = workspace.notes[index - 1].end.secondsToBeat()
                    val second = note.start.secondsToBeat()
                    // The generated marker sits at the earlier of the previous end and this start.
                    // Example: previous end 120, start 118 gives 118, since notes can overlap.
                    output += "- ${minOf(first, second) - voiceStartBeat}${if (relativeOutput) " 0" else ""}"
                }
            }
            val pitchShift = original?.pitchShifts?.get(workspace.ultraStarVoice) ?: 0L
            output += note.asRow(previous, index, voiceStartBeat, pitchShift)
        }
        // Markers past the last note are flushed in beat order.
        while (markerCursor < unmatchedMarkers.size) {
            voiceStartBeat = appendRelativeLine(unmatchedMarkers[markerCursor], voiceStartBeat)
            markerCursor++
        }
        // Markers after this voice's last source note have no following note and are never in the
        // pending list, so they are added here without repeating.
        val insertedRemainderStart = originalByVoice[workspace.ultraStarVoice]?.notes?.maxOfOrNull { it.ultraStarLine ?: -1 } ?: -1
        voiceIndex.filterKeys { it > insertedRemainderStart }.forEach { (index, context) ->
            if (context.voice == workspace.ultraStarVoice && sentencePattern.matches(originalLines[index])) {
                voiceStartBeat = appendRelativeLine(index, voiceStartBeat)
            }
        }
    }
    output += "E"
    val eIndex = originalLines.indexOfFirst { it.trim() == "E" }
    // Text after the end marker in the source is kept.
    if (eIndex >= 0) output += originalLines.drop(eIndex + 1)
    // A trailing newline is added unless the output already ends with an empty line.
    return normalizeEncoding(output.joinToString(newline) + if (output.lastOrNull() == "") "" else newline)
}

private fun Map<String, String>.resolveHeaderLine(line: String): String {
    // Lines that are not headers are returned as they are.
    val match = headerPattern.matchEntire(line) ?: return line
    val key = match.groupValues[1].trim().uppercase()
    return this[key]?.let { "#${match.groupValues[1].trim()}:$it" } ?: line
}

fun normalizeEncoding(text: String): String {
    // Only the part before the first line that holds just "E" and optional spaces or tabs is
    // searched, so lyrics and trailing text are never changed.
    val end = Regex("(?m)^E[ \\t]*(?:\\r?\\n|\\r|\$)").find(text)?.range?.first ?: text.length
    val header = text.substring(0, end)
    // Every ENCODING header is rewritten to UTF8, whatever its case or spacing, to match the text
    // this code writes.
    return Regex("(?im)^[ \\t]*#[ \\t]*ENCODING[ \\t]*:[^\\r\\n]*").replace(header, "#ENCODING:UTF8") + text.substring(end)
}

private fun formatLyric(note: Note, previous: Note?, indexInVoice: Int): String {
    val text = note.lyric ?: return "~"
    val trimmed = text.trim()
    // Empty, blank and "~" lyrics become "~", the continuation marker.
    if (trimmed.isEmpty() || trimmed == "~") return "~"
    // The leading space marks a new word. It is left out for a voice's first note, a line start,
    // and a note after a hyphenated syllable. Example: "Hel-" then "lo" writes "lo", and "the"
    // then "sun" writes " sun".
    val prefix = " ".takeIf { indexInVoice > 0 && note.lyricLineStart != true && previous?.lyric?.endsWith('-') != true } ?: ""
    // The join hyphen added by parseSong is removed, and line breaks become spaces so the row
    // stays on one line.
    return prefix + trimmed.removeSuffix("-").flattenLine()
}

/**
 * Line breaks in a value would split the row and end the header or lyric early.
 */
private fun String.flattenLine(): String = replace('\r', ' ').replace('\n', ' ')

/**
 * Integral values are written without a decimal point, e.g. 600.0 becomes "600"; others use
 * Double.toString, e.g. "312.5".
 */
private fun formatNumber(value: Double): String = if (value == Math.floor(value)) value.toLong().toString() else value.toString()
