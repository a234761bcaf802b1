/*
 * Corrects the pitch of a recorded voice clip toward a note chart. applyEdits can first run a
 * timing pass through NoteAligner. It then builds a pitch map from the pitched notes and analyzes
 * the take into a frame contour. shapeContour turns that contour into per-frame semitone shifts,
 * and resynthesize renders them. Resynthesis finds pitch marks inside voiced runs with
 * segmentPitch and overlap-adds raised-cosine grains centred on those marks, packing output grains
 * closer or wider to raise or lower pitch. cleanContour is reapplied wherever frame pitches are
 * read, so shaping and resynthesis see the same voicing.
 */
package com.taltevex.app.audio

import com.taltevex.app.model.Note
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * On-device pitch correction: analyze a voice take into a PitchContour, and resynthesize
 * it nudged toward the chart.
 */
object PitchCorrector {

    fun analyzePitch(samples: FloatArray, sampleRate: Int): PitchContour {
        // The hop depends only on the sample rate: 4096 at 32000 Hz and above, 2048 below.
        val hop = if (sampleRate >= 32000) 4096 else 2048
        // The last constructor value is half the hop length in seconds, e.g. 4096 / (2 * 44100) ≈
        // 0.0464 at 44100 Hz.
        return PitchContour(NativeEngine.analyzePitch(samples, sampleRate, 0.01, 0.8f, -50.0f), 0.01, hop / (2.0 * sampleRate))
    }

    /**
     * Returns one MIDI pitch per frame, with NaN for unvoiced frames. A 5-frame median filter
     * first removes isolated jumps, then short interior gaps are bridged linearly. Leading and
     * trailing gaps, and gaps beside large pitch changes, stay NaN.
     */
    fun cleanContour(samples: FloatArray): DoubleArray {
        // Every non-finite value, infinities included, becomes NaN, so later steps only need to
        // test isNaN.
        val finite = samples.map { if (!it.isFinite()) Double.NaN else it.toDouble() }.toDoubleArray()
        // Filtering writes into a copy and takes medians from the unfiltered values, so a replaced
        // frame never shifts its neighbours' medians.
        val cleaned = finite.copyOf()
        val window = DoubleArray(5)
        for (frame in finite.indices) {
            if (finite[frame].isNaN()) continue
            var count = 0
            val start = maxOf(0, frame - 2)
            val end = minOf(finite.lastIndex, frame + 2)
            for (index in start..end) {
                if (!finite[index].isNaN()) window[count++] = finite[index]
            }
            // With fewer than 3 voiced values in the window, such as at run edges or isolated
            // frames, the frame is kept as sung.
            if (count < 3) continue
            window.sort(0, count)
            // For an even count this takes the upper middle value; count 4 uses window[2].
            val median = window[count / 2]
            // Only frames more than 1.5 semitones from the median are replaced, so smaller wobble
            // survives.
            if (abs(finite[frame] - median) > 1.5) cleaned[frame] = median
        }
        var frame = 0
        while (frame < finite.size) {
            if (!cleaned[frame].isNaN()) {
                frame += 1
                continue
            }
            val gapStart = frame
            while (frame < finite.size && cleaned[frame].isNaN()) frame += 1
            val gapEnd = frame
            // A gap is bridged only with voiced frames on both sides, which keeps cleaned[gapEnd]
            // below in range.
            val seamPrevious = gapStart > 0 && gapEnd < finite.size
            val span = gapEnd - gapStart
            if (
                seamPrevious &&
                span <= 4 &&
                abs(cleaned[gapEnd] - cleaned[gapStart - 1]) <= 3.0
            ) {
                for (index in gapStart until gapEnd) {
                    // The steps exclude both ends: a 2-frame gap between 60 and 63 becomes 61 and
                    // 62 (span 2, divisor 3).
                    cleaned[index] = cleaned[gapStart - 1] + (cleaned[gapEnd] - cleaned[gapStart - 1]) * (index - gapStart + 1) / (span + 1)
                }
            }
        }
        return cleaned
    }

    /**
     * Turns a contour into per-frame pitch shifts in semitones, asking map for a target pitch at
     * each voiced frame's time. Offsets are clamped to ±2 semitones, and a null target means no
     * shift. In rawMode the offsets are used frame by frame; otherwise they are averaged within
     * each voiced run and scaled by flattenStrength. Unvoiced frames then borrow a nearby voiced
     * shift.
     */
    fun shapeContour(
        contour: PitchContour,
        rawMode: Boolean,
        flattenStrength: Float,
        map: (Double, Double) -> Double?,
    ): FloatArray {
        val voiced = cleanContour(contour.midi)
        val offsets = DoubleArray(voiced.size) { index ->
            val pitch = voiced[index]
            if (pitch.isNaN()) return@DoubleArray Double.NaN
            val target = map(contour.timeAt(index), pitch)
            (if (target == null) 0.0 else target - pitch).coerceIn(-2.0, 2.0)
        }
        val shifts = FloatArray(voiced.size)
        if (rawMode) {
            for (index in offsets.indices) shifts[index] = if (offsets[index].isNaN()) 0f else offsets[index].toFloat()
        } else {
            // The averaging radius is about 85 ms in frames, with a minimum of 1. At a hop of
            // 0.025 s it is round(3.4) = 3, so up to 7 frames are averaged.
            val smoothRadius = maxOf(1, (0.085 / contour.hop).roundToInt())
            val scale = flattenStrength.coerceIn(0f, 1f)
            // Each voiced run is averaged on its own, so shifts never blend across an unvoiced
            // gap, and the window narrows at run edges.
            var gapStart = 0
            while (gapStart < offsets.size) {
                if (offsets[gapStart].isNaN()) {
                    gapStart += 1
                    continue
                }
                var gapEnd = gapStart
                while (gapEnd < offsets.size && !offsets[gapEnd].isNaN()) gapEnd += 1
                var sum = 0.0
                var head = gapStart
                var tail = gapStart
                for (frame in gapStart until gapEnd) {
                    val start = maxOf(gapStart, frame - smoothRadius)
                    val end = minOf(gapEnd, frame + smoothRadius + 1)
                    // The window is [start, end), and both bounds only grow from frame to frame,
                    // so each offset is added once and removed once: a running sum in linear time.
                    while (tail < end) sum += offsets[tail++]
                    while (head < start) sum -= offsets[head++]
                    shifts[frame] = ((sum / (tail - head)) * scale).toFloat()
                }
                gapStart = gapEnd
            }
        }
        // Unvoiced frames inherit the nearest voiced shift when it is close enough.
        val fillRadius = maxOf(1, (0.05 / contour.hop).roundToInt())
        var gapStart = 0
        while (gapStart < offsets.size) {
            if (!offsets[gapStart].isNaN()) {
                gapStart += 1
                continue
            }
            var gapEnd = gapStart
            while (gapEnd < offsets.size && offsets[gapEnd].isNaN()) gapEnd += 1
            for (frame in gapStart until gapEnd) {
                val previousDistance = frame - (gapStart - 1)
                val nextDistance = gapEnd - frame
                shifts[frame] = when {
                    // The earlier shift wins ties and is used when nothing voiced follows, but
                    // only within fillRadius frames. With fillRadius 2, a 5-frame gap gives its
                    // first two frames the previous shift, its last two the next shift, and its
                    // middle frame 0.
                    gapStart > 0 && previousDistance <= fillRadius && (gapEnd >= offsets.size || previousDistance <= nextDistance) -> shifts[gapStart - 1]
                    gapEnd < offsets.size && nextDistance <= fillRadius -> shifts[gapEnd]
                    else -> 0f
                }
            }
            gapStart = gapEnd
        }
        return shifts
    }

    /**
     * Builds pitch marks as sample indices, each flagged true when found on a voiced period and
     * false when it only fills time. The list starts at sample 0 and ends at the last sample.
     * Stretches between accepted voiced runs get filler marks about 5 ms apart.
     */
    private fun segmentPitch(
        samples: FloatArray,
        sampleRate: Int,
        contour: PitchContour,
        voiced: DoubleArray,
    ): PitchTrack {
        val lastSample = samples.lastIndex
        val marks = ArrayList<Int>()
        val marked = ArrayList<Boolean>()
        marks.add(0); marked.add(false)
        var voicedStart = 0
        while (voicedStart < voiced.size) {
            if (voiced[voicedStart].isNaN()) { voicedStart += 1; continue }
            val voicedAfter = voicedStart
            var voicedEnd = voicedStart
            while (voicedEnd < voiced.size && !voiced[voicedEnd].isNaN()) voicedEnd += 1
            voicedStart = voicedEnd
            // A voiced run spans its frame times widened by half a hop on each side, converted to
            // samples and clamped to the clip.
            val spanStart = (contour.timeAt(voicedAfter) - contour.hop / 2).let { (it * sampleRate).toInt() }
                .coerceIn(0, lastSample)
            val spanEnd = (contour.timeAt(voicedEnd - 1) + contour.hop / 2).let { (it * sampleRate).toInt() }
                .coerceIn(0, lastSample)
            // frequencyAt yields a period in samples, so runs shorter than two periods are
            // skipped. Runs starting at or before the last placed mark are also skipped.
            if (spanEnd - spanStart < 2 * frequencyAt(sampleRate, contour, voiced, (spanStart + spanEnd) / 2, voicedAfter, voicedEnd - 1) || spanStart <= marks.last()) continue
            var peakSample = spanStart
            var peakAmplitude = 0f
            for (index in spanStart..spanEnd) {
                if (abs(samples[index]) > peakAmplitude) { peakAmplitude = abs(samples[index]); peakSample = index }
            }
            // A near-silent run has no anchor peak and is skipped.
            if (peakAmplitude <= 1e-6f) continue
            val backward = ArrayList<Int>()
            var index = peakSample
            while (true) {
                // Each step back is the local period refined by correlation, starting from the
                // loudest sample. The walk stops before the span start or on reaching an earlier
                // mark, keeping marks ordered.
                index -= refinePeriod(samples.size, samples, index, frequencyAt(sampleRate, contour, voiced, index, voicedAfter, voicedEnd - 1), forward = false)
                if (index < spanStart || index <= marks.last()) break
                backward.add(index)
            }
            backward.reverse(); backward.add(peakSample)
            index = peakSample
            while (true) {
                index += refinePeriod(samples.size, samples, index, frequencyAt(sampleRate, contour, voiced, index, voicedAfter, voicedEnd - 1), forward = true)
                // The forward walk stops past the span end or at the clip's last sample, which is
                // left for the closing mark.
                if (index > spanEnd || index >= lastSample) break
                backward.add(index)
            }
            // A run yielding fewer than 3 marks adds nothing; its time is later covered by filler
            // marks.
            if (backward.size < 3) continue
            addInterpolatedMarks(sampleRate, marks, marked, marks.last(), backward.first())
            for (mark in backward) { marks.add(mark); marked.add(true) }
        }
        // The stretch up to the last sample gets filler marks and an unvoiced closing mark.
        if (marks.last() < lastSample) { addInterpolatedMarks(sampleRate, marks, marked, marks.last(), lastSample); marks.add(lastSample); marked.add(false) }
        return PitchTrack(marks.toIntArray(), marked.toBooleanArray())
    }

    /**
     * Reads the signal at a fractional position using Catmull-Rom cubic interpolation over four
     * neighbours. Near the edges it falls back to linear interpolation, then to the nearest
     * sample, and returns 0 outside the array.
     */
    private fun sampleCubic(samples: FloatArray, position: Double): Float {
        val index = floor(position).toInt()
        if (index < 1 || index + 2 >= samples.size) {
            return if (index >= 0 && index + 1 < samples.size) samples[index] + (samples[index + 1] - samples[index]) * (position - index).toFloat()
            else if (index >= 0 && index < samples.size) samples[index]
            else 0f
        }
        val transition = (position - index).toFloat()
        val a0 = samples[index - 1]; val a1 = samples[index]; val a2 = samples[index + 1]; val a3 = samples[index + 2]
        return a1 + 0.5f * transition * (a2 - a0 + transition * (2f * a0 - 5f * a1 + 4f * a2 - a3 + transition * (3f * (a1 - a2) + a3 - a0)))
    }

    /**
     * When every shift is within 0.01 semitone of zero, it returns a copy without rendering;
     * otherwise it renders with no time warp.
     */
    fun resynthesize(
        samples: FloatArray,
        sampleRate: Int,
        contour: PitchContour,
        shifts: FloatArray,
    ): FloatArray {
        val flat = shifts.none { abs(it) > 0.01f }
        return if (flat) samples.copyOf() else resynthesizeWarped(samples, sampleRate, contour, shifts, null)
    }

    /**
     * Renders by overlap-add. For each output grain centre it picks the pitch mark nearest the
     * matching source position, windows about one period of input on each side of that mark, and
     * places it centred on the grain. warp maps an output sample position to a source position.
     * Shifts are read at the output position without a warp and at the source position with one.
     */
    fun resynthesizeWarped(
        samples: FloatArray,
        sampleRate: Int,
        contour: PitchContour,
        shifts: FloatArray?,
        warp: ((Double) -> Double)?,
    ): FloatArray {
        // Clips under 16 samples, and tracks with fewer than 3 marks, come back as unchanged
        // copies.
        if (samples.size < 16) return samples.copyOf()
        val voiced = cleanContour(contour.midi)
        val tracked = segmentPitch(samples, sampleRate, contour, voiced)
        val marks = tracked.pitches; val markedVoiced = tracked.voiced
        if (marks.size < 3) return samples.copyOf()
        val output = FloatArray(samples.size); val wsum = FloatArray(samples.size)
        var markIndex = 0
        var inputSample = 0.0
        while (inputSample <= (samples.size - 1).toDouble()) {
            val sourcePosition = warp?.invoke(inputSample)?.coerceIn(0.0, (samples.size - 1).toDouble()) ?: inputSample
            // markIndex only moves forward, so this finds the nearest mark only while
            // sourcePosition does not decrease between grains.
            while (markIndex + 1 < marks.size && abs(marks[markIndex + 1] - sourcePosition) <= abs(marks[markIndex] - sourcePosition)) markIndex += 1
            // Grain extents are the distances to neighbouring marks, i.e. local periods. The first
            // and last marks reuse their single neighbour's distance.
            val previousDistance = (if (markIndex > 0) marks[markIndex] - marks[markIndex - 1] else marks[1] - marks[0]).toDouble()
            val nextDistance = (if (markIndex < marks.size - 1) marks[markIndex + 1] - marks[markIndex] else previousDistance.toInt()).toDouble()
            val requestedShift = if (markedVoiced[markIndex]) sampleContour(shifts, sampleRate, contour, if (warp == null) inputSample else sourcePosition) else 0.0
            val shifted = abs(requestedShift) > 0.01
            // Unshifted grains snap to whole samples and copy input by rounded index, with no
            // interpolation smoothing.
            if (!shifted) inputSample = round(inputSample)
            val startSample = ceil(inputSample - previousDistance).toInt().coerceAtLeast(0)
            val endSample = floor(inputSample + nextDistance).toInt().coerceAtMost(samples.size - 1)
            // alignment maps each output index to the input index at the same offset from the
            // chosen mark, so the mark lands on inputSample.
            val alignment = marks[markIndex] - inputSample
            for (sampleIndex in startSample..endSample) {
                val position = sampleIndex - inputSample
                // The raised-cosine weight is 1 at the centre and 0 one period away, using the
                // period on that side.
                val weight = (0.5 * (1.0 + cos(PI * position / (if (position < 0) previousDistance else nextDistance)))).toFloat()
                if (weight > 0f) {
                    val interpolated = if (shifted) sampleCubic(samples, sampleIndex + alignment) else samples[(sampleIndex + alignment).roundToInt().coerceIn(0, samples.size - 1)]
                    output[sampleIndex] += weight * interpolated
                    wsum[sampleIndex] += weight
                }
            }
            // The advance is the period divided by 2^(shift/12). With +1 semitone and a 100-sample
            // period, the step is 100 / 1.0595 ≈ 94.4 samples, packing grains closer and raising
            // pitch.
            val ratio = if (shifted) 2.0.pow(requestedShift / 12.0) else 1.0
            inputSample += nextDistance / ratio
        }
        // Sums are divided by the weight total clamped to 0.5..2.0, bounding gain where grains
        // overlap sparsely or densely. Samples no grain reached keep their input value.
        for (index in output.indices) output[index] = if (wsum[index] > 0.001f) output[index] / wsum[index].coerceIn(0.5f, 2.0f) else samples[index]
        return output
    }

    /**
     * Returns a function of (timeSeconds, midi) that gives the target MIDI pitch. chordShiftAt
     * converts clip time to chart time, and flatAt adds an offset to the chosen note. With no
     * chart time, or no note nearby, the target is the nearest semitone.
     */
    fun buildPitchMap(
        notes: List<NoteSpan>,
        chordShiftAt: (Double) -> Double?,
        flatAt: (Double) -> Double,
    ): (Double, Double) -> Double {
        val ordered = notes.sortedBy { it.start }
        val starts = DoubleArray(ordered.size) { ordered[it].start }
        return { timeSeconds, midi ->
            val semitones = chordShiftAt(timeSeconds)
            if (semitones == null) {
                round(midi)
            } else {
                val base = semitones
                // Index of the last note starting at or before base.
                var low = 0
                var high = starts.size
                while (low < high) {
                    val mid = (low + high) ushr 1
                    // This is an upper-bound search: low ends as the count of starts at or before
                    // base, so slot is -1 when base precedes every note.
                    if (starts[mid] <= base) low = mid + 1 else high = mid
                }
                val slot = low - 1
                val active = ordered.getOrNull(slot)?.takeIf { base < it.end }
                val selected = if (active != null) {
                    active
                } else {
                    // Between notes, a note ending or starting within 0.2 is accepted. If both
                    // qualify, the closer one wins, and the earlier one on ties.
                    val before = ordered.getOrNull(slot)?.takeIf { base - it.end <= 0.2 }
                    val after = ordered.getOrNull(slot + 1)?.takeIf { it.start - base <= 0.2 }
                    if (before != null && after != null) (if (base - before.end <= after.start - base) before else after) else before ?: after
                }
                if (selected == null) {
                    round(midi)
                } else {
                    // Snap to the note in the octave nearest the sung pitch.
                    val target = selected.midi + flatAt(timeSeconds)
                    // Note 60 sung at 71.6 gives round(0.967) = 1, so the target is 72. Sung at
                    // 66, it snaps to 60, which is 6 semitones off, so 66 is used instead.
                    val snapped = target + 12 * round((midi - target) / 12)
                    if (abs(midi - snapped) > 2.0) round(midi) else snapped
                }
            }
        }
    }

    /** Apply tuning to the clip. */
    fun applyEdits(clip: VoiceClip, list: List<Note>, tuning: Tuning): VoiceClip {
        // Inactive tuning or an empty clip returns the very same clip object.
        if (!tuning.isActive() || clip.samples.isEmpty()) return clip
        val keys = expandNotes(clip)
        var output = clip.samples; var analysis: PitchContour? = null
        if (tuning.timing > 0f) {
            // Timing uses only scored notes; unpitched ones carry NaN instead of a pitch.
            val spans = list.filter { it.scored }.map { it.start to if (it.pitched) it.midi.toDouble() else Double.NaN }
            val remapped = NoteAligner.mapPoints(spans, keys)
            val contour = analyzePitch(output, clip.sampleRate)
            val aimed = NoteAligner.retuneFrames(output, clip.sampleRate, remapped, tuning.timing, contour, tuning.reach)
            // If retuneFrames returns the same array, the audio is unchanged and its contour is
            // reused for the pitch stage. Otherwise the new audio replaces output and is analyzed
            // again.
            if (aimed === output) analysis = contour else output = aimed
        }
        if (tuning.cleans()) {
            val playable = list.filter { it.pitched }
                .map { NoteSpan(it.start, it.start + it.duration, it.midi.toDouble()) }
            // Clip time t inside a segment becomes segment.start + (t - segment.offset) *
            // segment.tempo; offset 2, start 10 and tempo 2 map t = 3 to 12.
            val targetMidi = buildPitchMap(playable,
                chordShiftAt = { keys.findSegmentAt(it)?.let { segment -> segment.start + (it - segment.offset) * segment.tempo } },
                flatAt = { keys.findSegmentAt(it)?.semitones ?: 0.0 })
            val detail = analysis ?: analyzePitch(output, clip.sampleRate)
            val retargeted = shapeContour(detail, tuning.hard, tuning.strength, targetMidi)
            output = resynthesize(output, clip.sampleRate, detail, retargeted)
        }
        // A new VoiceClip is built only when a stage produced a different array; the other fields
        // are passed through.
        return if (output === clip.samples) clip else VoiceClip(output, clip.sampleRate, clip.startTime, clip.clockSegments, clip.pitchTrace)
    }

    /**
     * Adds count - 1 filler marks evenly between start and end, excluding both ends, where count
     * is the gap in 5 ms steps rounded up. At 48000 Hz a 1000-sample gap gives count 5 and marks
     * at start + 200, 400, 600 and 800. The Long product prevents overflow on long gaps.
     */
    private fun addInterpolatedMarks(sampleRate: Int, marks: ArrayList<Int>, marked: ArrayList<Boolean>, start: Int, end: Int) { if (end - start <= 0) return; val count = maxOf(1, ceil((end - start).toDouble() / (0.005 * sampleRate)).toInt()); for (step in 1 until count) { marks.add(start + ((end - start).toLong() * step / count).toInt()); marked.add(false) } }

    /**
     * Returns the local period in samples. The sample's fractional frame is clamped to the given
     * voiced run, MIDI is interpolated between neighbouring frames, and the result is converted
     * with MIDI 69 = 440 Hz. MIDI 69 at 44100 Hz gives about 100.2 samples.
     */
    private fun frequencyAt(sampleRate: Int, contour: PitchContour, voiced: DoubleArray, sample: Int, firstVoiced: Int, lastVoiced: Int): Double { val fraction = (((sample.toDouble() / sampleRate) - contour.first) / contour.hop).coerceIn(firstVoiced.toDouble(), lastVoiced.toDouble()); val frame = floor(fraction).toInt().coerceIn(firstVoiced, lastVoiced); val next = minOf(lastVoiced, frame + 1); val midi = voiced[frame] + (voiced[next] - voiced[frame]) * (fraction - frame); return sampleRate / (440.0 * 2.0.pow((midi - 69) / 12.0)) }

    /**
     * Refines a period by testing lags within ±15% of the expected one. Each lag is scored by
     * correlating a window around current with the window one lag away, divided by the root of the
     * candidate window's energy. A penalty of at most 1.5% applies at the range edges. Near clip
     * edges it returns the expected lag, or the best lag found so far.
     */
    private fun refinePeriod(
        sampleCount: Int,
        samples: FloatArray,
        current: Int,
        expectedPeriod: Double,
        forward: Boolean,
    ): Int {
        // The window half-width is half a period, at least 8 samples, and only every second offset
        // is summed.
        val template = maxOf(8, (expectedPeriod / 2).toInt())
        val minimum = maxOf(2, (expectedPeriod * 0.85).toInt())
        val maximum = maxOf(minimum, (expectedPeriod * 1.15).toInt())
        val direction = if (forward) 1 else -1
        if (current - template < 0 || current + template >= sampleCount) return expectedPeriod.roundToInt()
        var bestLag = expectedPeriod.roundToInt(); var bestScore = -1.0
        for (lag in minimum..maximum) {
            val candidate = current + direction * lag
            if (candidate - template < 0 || candidate + template >= sampleCount) return bestLag
            var correlation = 0.0; var energy = 0.0
            var offset = -template
            while (offset <= template) {
                val left = samples[current + offset]
                val right = samples[candidate + offset]
                correlation += (left * right).toDouble()
                energy += (right * right).toDouble()
                offset += 2
            }
            if (energy <= 1e-12) continue
            val score = correlation / sqrt(energy) * (1.0 - 0.1 * abs(lag - expectedPeriod) / expectedPeriod)
            if (score > bestScore) { bestScore = score; bestLag = lag }
        }
        return bestLag
    }

    /**
     * Linearly interpolates per-frame shifts at a sample position, dividing by sampleRate to get
     * seconds and clamping to the available frames. Null or empty shifts give 0.
     */
    private fun sampleContour(samples: FloatArray?, sampleRate: Int, contour: PitchContour, second: Double): Double { if (samples == null || samples.isEmpty()) return 0.0; val fraction = ((second / sampleRate - contour.first) / contour.hop).coerceIn(0.0, (samples.size - 1).toDouble()); val frame = floor(fraction).toInt(); val next = minOf(samples.size - 1, frame + 1); return samples[frame] + (samples[next] - samples[frame]) * (fraction - frame) }

    /**
     * Returns the first span whose clip-time range [offset, offset + (end - start) / tempo)
     * contains the time. Offset 2, start 10, end 14 and tempo 2 cover clip seconds 2 to 4.
     */
    private fun List<PlaySpan>.findSegmentAt(second: Double): PlaySpan? = firstOrNull { second >= it.offset && second < it.offset + (it.end - it.start) / it.tempo }

}

/** [PitchCorrector.applyEdits] as its callers name it. */
fun correctPitch(clip: VoiceClip, notes: List<Note>, tuning: Tuning): VoiceClip = PitchCorrector.applyEdits(clip, notes, tuning)
