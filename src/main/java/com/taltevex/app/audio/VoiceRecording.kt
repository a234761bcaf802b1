package com.taltevex.app.audio

import com.taltevex.app.data.appJson
import com.taltevex.app.music.PitchTrace
import com.taltevex.app.music.clipToWindow
import kotlinx.serialization.json.Json
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Song time that [segment]'s clock shows at machine time [at]. */
fun songTimeAt(segment: ClockSegment, at: Double): Double =
    if (segment.playing) segment.songTime + max(0.0, at - segment.at) * segment.tempo
    else segment.songTime

/**
 * Machine-time ranges between [from] and [to] in which a playing segment of
 * [clock] is in effect; each range ends where the next segment begins.
 */
private fun collectPlayingRanges(clock: List<ClockSegment>, from: Double, to: Double): List<ClockSpan> {
    val ranges = ArrayList<ClockSpan>()
    clock.forEachIndexed { i, segment ->
        if (segment.playing) {
            // A segment takes effect at the later of its from and at times, and never before the
            // requested window.
            val start = max(from, max(segment.from, segment.at))
            val next = clock.getOrNull(i + 1)
            // The last segment runs to the end of the window.
            val end = min(to, next?.from ?: to)
            if (end > start) {
                ranges.add(ClockSpan(segment, start, end))
            }
        }
    }
    return ranges
}

/**
 * Song-time spans covered by [clip], sorted by start. Where a later part of
 * the take covers song time that an earlier part already covered, the later
 * part wins and the earlier span is cut around it.
 */
fun playedSpans(clip: VoiceClip): List<PlaySpan> {
    var notes = emptyList<PlaySpan>()
    val ranges = collectPlayingRanges(
        clip.clockSegments,
        clip.startTime,
        clip.startTime + clip.samples.size.toDouble() / clip.sampleRate)
    for (span in ranges) {
        val segment = span.segment
        val from = songTimeAt(segment, span.from)
        val to = songTimeAt(segment, span.to)
        val kept = ArrayList<PlaySpan>()
        for (note in notes) {
            if (note.end <= from || note.start >= to) {
                kept.add(note)
                continue
            }
            if (note.start < from) {
                kept.add(note.copy(end = from))
            }
            // This is the same cut as in playedSpans, applied to pieces that keep their source
            // recording.
            if (note.end > to) {
                // The part after the cut starts later in the recorded audio too.
                kept.add(note.copy(
                    start = to,
                    offset = note.offset + (to - note.start) / note.tempo))
            }
        }
        // Appending the newest span last lets the next range cut it, so a later range always wins
        // over an earlier one. Offset is seconds from the recording's first sample, measured in
        // machine time.
        notes = kept + PlaySpan(from, to, span.from - clip.startTime, segment.tempo, segment.semitones)
    }
    return notes.sortedBy { it.start }
}

fun expandNotes(clip: VoiceClip): List<PlaySpan> = playedSpans(clip)

/** A song-time span together with the recording its audio comes from. */
private data class SourcedClip(val note: PlaySpan, val clip: VoiceClip)

/**
 * Combines [previous] and [clip] into one recording at [clip]'s sample rate.
 * Where both cover the same song time, [clip] wins. The pitch trace is kept
 * only when both recordings carry one.
 */
fun spliceRecording(previous: VoiceClip?, clip: VoiceClip): VoiceClip {
    if (previous == null || previous.samples.isEmpty()) return clip
    var pieces = playedSpans(previous).map { SourcedClip(it, previous) }
    for (span in playedSpans(clip)) {
        val kept = ArrayList<SourcedClip>()
        for (piece in pieces) {
            val note = piece.note
            if (note.end <= span.start || note.start >= span.end) {
                kept.add(piece)
                continue
            }
            if (note.start < span.start) {
                kept.add(piece.copy(note = note.copy(end = span.start)))
            }
            if (note.end > span.end) {
                kept.add(piece.copy(note = note.copy(
                    start = span.end,
                    offset = note.offset + (span.end - note.start) / note.tempo)))
            }
        }
        pieces = kept + SourcedClip(span, clip)
    }
    val sorted = pieces.sortedBy { it.note.start }
    val rate = clip.sampleRate
    // Output length of each piece in samples, at its recorded pace.
    val counts = sorted.map { piece ->
        max(1, ((piece.note.end - piece.note.start) / piece.note.tempo * rate).roundToInt())
    }
    val samples = FloatArray(counts.sum())
    val segments = ArrayList<ClockSegment>()
    var written = 0
    /**
     * Each piece gets a playing segment at its output position, so the result's clock maps
     * straight back to song time.
     */
    sorted.forEachIndexed { i, (note, source) ->
        segments.add(ClockSegment(
            at = written.toDouble() / rate,
            from = written.toDouble() / rate,
            songTime = note.start,
            playing = true,
            tempo = note.tempo,
            semitones = note.semitones))
        val taken = source.samples
        for (j in 0 until counts[i]) {
            // Linear interpolation resamples the source to the output rate.
            val pos = note.offset * source.sampleRate +
                j.toDouble() * source.sampleRate / rate
            // Reads are clamped to the source. A piece whose offset runs past the end repeats the
            // last sample instead of failing.
            val at = floor(pos).toInt().coerceIn(0, taken.size - 1)
            val next = min(taken.size - 1, at + 1)
            samples[written + j] = taken[at] + (taken[next] - taken[at]) * (pos - floor(pos)).toFloat()
        }
        written += counts[i]
    }
    /**
     * Each piece contributes only the frames inside its own song span, taken from the recording it
     * came from.
     */
    val mergedPitch = if (previous.pitchTrace?.version == 1 && clip.pitchTrace?.version == 1) {
        val merged = sorted.flatMap { (note, source) ->
            clipToWindow(source.pitchTrace!!.frames, note.start, note.end)
        }
        PitchTrace(frames = merged.sortedBy { it.t })
    } else null
    /**
     * The start time is 0 because segment times are measured from the first spliced sample.
     */
    return VoiceClip(samples, rate, 0.0, segments, mergedPitch)
}

/**
 * Rebuilds a recording from its saved form, whose clock holds four values per
 * segment: machine time, song time, tempo and semitones. Returns null when
 * there are no samples or no clock.
 */
fun restoreVoiceClip(saved: SavedVoice): VoiceClip? {
    if (saved.samples.isEmpty() || saved.clock.isEmpty()) return null
    val clock = saved.clock
    // The saved clock must hold a multiple of four values. Otherwise indexing the last group
    // fails.
    val segments = (clock.indices step 4).map { i ->
        ClockSegment(
            at = clock[i],
            from = clock[i],
            songTime = clock[i + 1],
            playing = true,
            tempo = clock[i + 2],
            semitones = clock[i + 3])
    }
    return VoiceClip(saved.samples, saved.sampleRate, 0.0, segments)
}

/** Flattens [spans] to start, end, offset and tempo, four values per span. */
fun packSpans(spans: List<PlaySpan>): DoubleArray {
    val packed = DoubleArray(spans.size * 4)
    spans.forEachIndexed { i, span ->
        packed[i * 4] = span.start
        packed[i * 4 + 1] = span.end
        packed[i * 4 + 2] = span.offset
        packed[i * 4 + 3] = span.tempo
    }
    return packed
}

/**
 * Checks a recording's JSON header for [sampleCount] samples and throws
 * [IllegalArgumentException] when a value is out of range.
 */
fun validateVoiceHeader(header: ByteArray, sampleCount: Long) {
    val parsed = appJson().decodeFromString(VoiceHeader.serializer(), header.decodeToString())
    // The duration is the sample count divided by the rate, and it may be at most one hour.
    require(parsed.sampleRate in 8000..192000 &&
        parsed.startTime.isFinite() &&
        parsed.startTime in 0.0..1e9 &&
        sampleCount > 0L &&
        sampleCount.toDouble() / parsed.sampleRate <= 3600.0)
    // At least one segment must be playing, or the recording covers no song time.
    require(parsed.clock.size in 1..20000 && parsed.clock.any { it.playing })
    val pitch = parsed.pitch
    if (pitch != null) {
        require(pitch.version == 1 && pitch.frames.size <= 100000)
        var previousTime = -1.0
        for (reading in pitch.frames) {
            val midi = reading.midi
            val center = reading.center
            require(reading.t.isFinite() &&
                reading.from.isFinite() &&
                reading.from >= 0.0 &&
                reading.t in reading.from..86400.0 &&
                reading.t - reading.from <= 0.5 &&
                reading.t >= previousTime &&
                (midi == null || (midi.isFinite() && midi in -96.0..200.0)) &&
                (center == null || (center.isFinite() && center in -96.0..200.0)))
            previousTime = reading.t
        }
    }
    var previousFrom = Double.NEGATIVE_INFINITY
    for (segment in parsed.clock) {
        val values = listOf(segment.from, segment.at, segment.songTime, segment.tempo, segment.semitones)
        require(values.all { it.isFinite() } &&
            segment.from >= previousFrom &&
            segment.from in 0.0..1e9 &&
            segment.at in 0.0..1e9 &&
            segment.songTime in 0.0..86400.0 &&
            segment.tempo in 0.1..4.0 &&
            abs(segment.semitones) <= 48.0)
        previousFrom = segment.from
    }
}

/**
 * Encodes [clip] as "HNV1", the header length (4 bytes, little-endian), the
 * JSON header and the samples as 16-bit little-endian PCM.
 */
fun encodeVoiceRecording(clip: VoiceClip): ByteArray {
    val header = headerJson.encodeToString(
        VoiceHeader.serializer(),
        VoiceHeader(clip.sampleRate, clip.startTime, clip.clockSegments, clip.pitchTrace)
    ).encodeToByteArray()
    val bytes = ByteArray(8 + header.size + clip.samples.size * 2)
    bytes[0] = 72
    bytes[1] = 78
    bytes[2] = 86
    bytes[3] = 49
    for (i in 0 until 4) {
        // Lowest byte first.
        bytes[4 + i] = (header.size ushr 8 * i).toByte()
    }
    header.copyInto(bytes, 8)
    var pos = 8 + header.size
    for (sample in clip.samples) {
        val clamped = sample.coerceIn(-1.0f, 1.0f)
        // Negative values scale by 32768 and positive ones by 32767, so -1 maps to -32768 and 1 to
        // 32767. Both fit in a 16-bit value.
        val value = (clamped * (if (clamped < 0.0f) 32768.0f else 32767.0f)).roundToInt()
        // Low byte first, then the high byte. Only the low 16 bits of value are written.
        bytes[pos++] = value.toByte()
        bytes[pos++] = (value shr 8).toByte()
    }
    return bytes
}

/** Reads a recording written by [encodeVoiceRecording]. */
fun decodeVoiceRecording(bytes: ByteArray): VoiceClip {
    if (bytes.size < 10) {
        throw IllegalArgumentException("Invalid voice recording")
    }
    if (bytes[0].toInt() == 72 && bytes[1].toInt() == 78 && bytes[2].toInt() == 86 && bytes[3].toInt() == 49) {
        var headerSize = 0
        for (i in 0 until 4) {
            // Masking with 0xff stops a byte from sign-extending into the higher bits.
            headerSize = headerSize or ((bytes[4 + i].toInt() and 0xff) shl 8 * i)
        }
        val dataStart = 8 + headerSize
        // A length with its top bit set reads as negative and fails the first test. The second
        // test keeps dataStart inside the array, and the even remainder means only whole 16-bit
        // samples follow.
        if (headerSize > 0 && headerSize <= bytes.size - 8 && (bytes.size - dataStart) % 2 == 0) {
            val count = (bytes.size - dataStart) / 2
            // The header is checked before it is used, so values out of range throw here.
            validateVoiceHeader(bytes.copyOfRange(8, dataStart), count.toLong())
            val header = appJson().decodeFromString(
                VoiceHeader.serializer(),
                bytes.decodeToString(8, dataStart))
            val samples = FloatArray(count)
            for (i in 0 until count) {
                val value = ((bytes[dataStart + i * 2].toInt() and 0xff) or
                    (bytes[dataStart + i * 2 + 1].toInt() shl 8)).toShort()
                // This mirrors the asymmetric scale in encodeVoiceRecording, so -32768 reads back
                // as exactly -1.
                samples[i] = value / (if (value < 0) 32768.0f else 32767.0f)
            }
            return VoiceClip(samples, header.sampleRate, header.startTime, header.clock, header.pitch)
        }
        throw IllegalArgumentException("Invalid voice recording header")
    }
    throw IllegalArgumentException("Unsupported voice recording")
}

fun decodeRecording(bytes: ByteArray): VoiceClip = decodeVoiceRecording(bytes)

@JvmName("decodeRecordingBytes")
fun ByteArray.decodeRecording(): VoiceClip = decodeVoiceRecording(this)

fun encodeRecording(clip: VoiceClip): ByteArray = encodeVoiceRecording(clip)

fun renderDominant(clip: VoiceClip): Pair<FloatArray, Double> = renderSongTimeline(clip)

fun encodeWav(left: FloatArray, right: FloatArray, sampleRate: Int): ByteArray = stereoWav(left, right, sampleRate)

/**
 * Lays [clip]'s audio out on the song timeline. Returns the samples and the
 * semitone shift that covers the most song time (0.0 when nothing played).
 */
fun renderSongTimeline(clip: VoiceClip): Pair<FloatArray, Double> {
    val spans = playedSpans(clip)
    val rate = clip.sampleRate
    val end = spans.maxOfOrNull { it.end }
    // The +1 gives one silent sample when nothing played.
    val rendered = FloatArray(((end ?: 0.0) * rate).toInt() + 1)
    val durations = HashMap<Double, Double>()
    for (span in spans) {
        // Time is summed per semitone value, so the return value is the shift heard longest.
        durations[span.semitones] = (durations[span.semitones] ?: 0.0) + (span.end - span.start)
        val first = (span.start * rate).toInt().coerceAtLeast(0)
        // Clamping keeps the last span inside the array, which was sized from the largest end.
        val last = (span.end * rate).toInt().coerceAtMost(rendered.size)
        for (i in first until last) {
            val pos = (span.offset + (i.toDouble() / rate - span.start) / span.tempo) * rate
            val index = pos.toInt()
            // Song positions that map outside the recorded audio stay silent.
            if (index >= 0 && index < clip.samples.size) {
                val next = if (index + 1 < clip.samples.size) clip.samples[index + 1] else clip.samples[index]
                rendered[i] = clip.samples[index] + (next - clip.samples[index]) * (pos - index).toFloat()
            }
        }
    }
    val dominant = durations.maxByOrNull { it.value }
    return rendered to (dominant?.key ?: 0.0)
}

/** A 16-bit stereo PCM WAV file of [left] and [right], cut to the shorter one. */
fun stereoWav(left: FloatArray, right: FloatArray, sampleRate: Int): ByteArray {
    val frames = min(left.size, right.size)
    val dataSize = frames * 4
    val bytes = ByteArray(44 + dataSize)
    "RIFF".encodeToByteArray().copyInto(bytes, 0)
    // The RIFF size counts everything after its own eight-byte header: 36 header bytes plus the
    // data.
    writeIntLE(bytes, 4, 36 + dataSize)
    "WAVE".encodeToByteArray().copyInto(bytes, 8)
    "fmt ".encodeToByteArray().copyInto(bytes, 12)
    writeIntLE(bytes, 16, 16)
    writeShortLE(bytes, 20, 1)
    writeShortLE(bytes, 22, 2)
    writeIntLE(bytes, 24, sampleRate)
    // The byte rate is the sample rate times 2 channels times 2 bytes.
    writeIntLE(bytes, 28, sampleRate * 4)
    // The block align is 4 bytes for one stereo frame.
    writeShortLE(bytes, 32, 4)
    writeShortLE(bytes, 34, 16)
    "data".encodeToByteArray().copyInto(bytes, 36)
    writeIntLE(bytes, 40, dataSize)
    var pos = 44
    for (i in 0 until frames) {
        for (sample in floatArrayOf(left[i], right[i])) {
            // Both signs scale by 32767, so -1 maps to -32767.
            val value = (sample.coerceIn(-1.0f, 1.0f) * 32767.0f).roundToInt()
            bytes[pos++] = value.toByte()
            bytes[pos++] = (value shr 8).toByte()
        }
    }
    return bytes
}

/** JSON used to write recording headers, derived from the app's shared instance. */
private val headerJson: Json = Json(appJson()) {
    encodeDefaults = true
    explicitNulls = true
}

private fun writeIntLE(bytes: ByteArray, offset: Int, value: Int) {
    for (i in 0 until 4) {
        bytes[offset + i] = (value ushr 8 * i).toByte()
    }
}

private fun writeShortLE(bytes: ByteArray, offset: Int, value: Int) {
    bytes[offset] = value.toByte()
    bytes[offset + 1] = (value ushr 8).toByte()
}
