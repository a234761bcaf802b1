package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Pitch estimation reports 0 to 0.9 of progress; the rest is left for note extraction and
 * refinement, and 1 is always sent at the end.
 */
suspend fun transcribeNotes(
    engine: TranscriptionEngine,
    samples: FloatArray,
    progress: (Float) -> Unit,
): List<Note> = withContext(Dispatchers.Default) {
    val f0 = estimatePitches(engine, samples) { progress(it * 0.9f) }
    val notes = extractNotes(f0, frameDuration = 0.016, startOffset = 0.0)
    // NoteRefiner analysis is skipped when no notes were found.
    val result = if (notes.isEmpty()) notes
        else NoteRefiner.analyze(samples).trimNotes(notes)
    progress(1f)
    result
}

suspend fun estimatePitches(
    engine: TranscriptionEngine,
    samples: FloatArray,
    voicingThreshold: Float = 0.5f,
    progress: (Float) -> Unit = {},
): FloatArray {
    val hop = 256
    // At least one frame, so even a clip shorter than one 256-sample hop yields a one-element
    // result. Frames left NaN mean unvoiced or silent.
    val totalFrames = max(1, samples.size / hop)
    val f0 = FloatArray(totalFrames) { Float.NaN }
    val chunkFrames = 1875
    var startFrame = 0
    while (startFrame < totalFrames) {
        coroutineContext.ensureActive()
        progress(startFrame.toFloat() / totalFrames)
        val endFrame = min(startFrame + chunkFrames, totalFrames)
        // Each chunk is decoded with 11 frames of context before and 10 after.
        val inStartFrame = max(0, startFrame - 11)
        // Only the final chunk reads to the end of the samples; earlier chunks stop 10 frames past
        // endFrame.
        val inEnd = if (endFrame < totalFrames) min(samples.size, (endFrame + 10) * hop)
        else samples.size
        val windowed = samples.copyOfRange(inStartFrame * hop, inEnd)
        val (pitches, periodicity) = engine.detectPitch(windowed, 46.875f, 2093.75f)
        var f = startFrame
        while (f < endFrame) {
            // Decoder rows start at inStartFrame, so the leading context frames are skipped. The
            // loop stops if the engine returned fewer rows than the chunk spans.
            val wi = f - inStartFrame
            if (wi >= pitches.size) break
            var peak = 0f
            for (i in f * hop until min(f * hop + hop, samples.size)) peak = max(peak, abs(samples[i]))
            // A frame is kept only if it is periodic enough, its peak amplitude is at least 1e-3,
            // and its pitch is positive.
            if (periodicity[wi] >= voicingThreshold && peak >= 1e-3f && pitches[wi] > 0f) {
                // 440 Hz gives MIDI 69; 220 Hz gives 57.
                f0[f] = (69 + 12 * log2(pitches[wi] / 440.0)).toFloat()
            }
            f++
        }
        startFrame = endFrame
    }
    progress(1f)
    return f0
}

/**
 * Decodes the signal, zero-prepended by 3840 samples, in overlapping windows,
 * collects the per-hop pitch grids and turns them into notes.
 */
suspend fun transcribeChunks(
    engine: TranscriptionEngine,
    samples: FloatArray,
    progress: (Float) -> Unit,
): List<Note> {
    val prepend = 3840
    val signal = FloatArray(prepend + samples.size)
    samples.copyInto(signal, prepend)

    // Ceiling division by the 36164-sample stride. Consecutive windows of 43844 samples overlap by
    // 7680, twice the prepended 3840.
    val totalChunks = max(1, (signal.size + 36164 - 1) / 36164)
    // Caps the row count, for example 100000 samples gives 390 hops. Later chunks are not decoded
    // once the cap is reached.
    val estimatedHops = floor(samples.size * 0.0039002267573696146)
        .toInt()

    val probRows = ArrayList<FloatArray>(estimatedHops)
    val rmsRows = ArrayList<FloatArray>(estimatedHops)
    for (ci in 0 until totalChunks) {
        progress(ci.toFloat() / totalChunks)
        if (probRows.size >= estimatedHops) break
        val window = FloatArray(43844)
        val start = ci * 36164
        if (start < signal.size) {
            // The tail of the last window stays zero-filled.
            signal.copyInto(window, 0, start, min(signal.size, start + 43844))
        }
        val (rows, energy) = engine.decodeFrames(window)
        // Drop the 15 padding rows at each end of the window so consecutive
        // chunks join up.
        for (r in 15 until rows.size - 15) {
            if (probRows.size >= estimatedHops) break
            probRows.add(rows[r])
            rmsRows.add(energy[r])
        }
    }
    progress(1f)
    val segments = findNoteSegments(
        probRows.toTypedArray(), rmsRows.toTypedArray(),
        0.5f, 0.3f, minDuration = 11,
        cutoffA = 1200.0, cutoffB = 60.0,
    )
    // Duration is the difference of the converted ends, so the per-172-hop correction applies
    // consistently.
    val notes = segments.map { (startHop, durHops, pitch) ->
        Note(binToScale(startHop), binToScale(startHop + durHops) - binToScale(startHop), pitch)
    }
    return joinAndFilterNotes(trimOverlappingNotes(notes), 0.08)
}

/** MIDI = 12*(log2(f) - log2(440)) + 69, computed in double precision. */
private fun frequencyToMidi(frequencyHz: Double): Double =
    12.0 * (log2(frequencyHz) - log2(440.0)) + 69.0

/**
 * Segments a per-hop pitch grid into notes. Bins at and above [cutoffA] and
 * below [cutoffB] are blanked. Local maxima over time of the onset-boosted
 * energy above [onsetThreshold] start notes that run while the pitch grid
 * stays above [offsetThreshold], tolerating up to [trailGap] weaker hops;
 * the remaining strong cells then grow notes in both directions.
 * Returns (startHop, durationHops, midi).
 */
fun findNoteSegments(
    probs: Array<FloatArray>,
    rms: Array<FloatArray>,
    onsetThreshold: Float,
    offsetThreshold: Float,
    minDuration: Int,
    cutoffA: Double?,
    cutoffB: Double?,
    trailGap: Int = 11,
): List<Triple<Int, Int, Int>> {
    if (probs.isEmpty()) return emptyList()
    // Both grids are copied because they are blanked and erased in place. rms must have at least
    // as many rows as probs.
    val corrected = Array(probs.size) { probs[it].copyOf() }
    val energyMap = Array(probs.size) { rms[it].copyOf() }
    val bins = corrected[0].size
    if (cutoffA != null) {
        // Bin index plus 21 is the MIDI note. 1200 Hz gives b = 65 and 60 Hz gives b = 13, so only
        // bins 13 to 64 survive.
        val b = (frequencyToMidi(cutoffA) - 21).toInt().coerceIn(0, bins)
        for (frame in corrected.indices) { corrected[frame].fill(0f, b) }
        for (frame in energyMap.indices) { energyMap[frame].fill(0f, b) }
    }
    if (cutoffB != null) {
        val b = (frequencyToMidi(cutoffB) - 21).toInt().coerceIn(0, bins)
        for (frame in corrected.indices) { corrected[frame].fill(0f, 0, b) }
        for (frame in energyMap.indices) { energyMap[frame].fill(0f, 0, b) }
    }
    // Onset strength: the rise over the previous two hops, scaled to the
    // energy maximum and combined with the energy by taking the larger.
    val novelty = Array(energyMap.size) { frame ->
        FloatArray(bins) { bin ->
            if (frame < 2) 0f
            else max(0f,
                min(corrected[frame][bin] - corrected[frame - 1][bin],
                    corrected[frame][bin] - corrected[frame - 2][bin]))
        }
    }
    val energyMax = energyMap.maxOf { it.max() }
    val noveltyMax = novelty.maxOf { it.max() }
    val partner = Array(energyMap.size) { frame ->
        FloatArray(bins) { bin ->
            val scaled = if (noveltyMax > 0f) energyMax * novelty[frame][bin] / noveltyMax else 0f
            max(energyMap[frame][bin], scaled)
        }
    }
    val frames = corrected.size
    val peaks = ArrayList<Pair<Int, Int>>()  // (frame, bin)
    for (frame in 0 until frames) {
        for (bin in 0 until bins) {
            val value = partner[frame][bin]
            if (value <= onsetThreshold) continue
            // Strict comparisons, so a flat plateau never counts as a peak.
            if (frame > 0 && !(value > partner[frame - 1][bin])) continue
            if (frame < frames - 1 && !(value > partner[frame + 1][bin])) continue
            peaks.add(frame to bin)
        }
    }
    // Peaks are handled from the latest frame back, highest bin first within a frame.
    peaks.reverse()

    val result = ArrayList<Triple<Int, Int, Int>>()
    for ((onsetFrame, bin) in peaks) {
        // The last frame never starts or extends a note.
        if (onsetFrame >= frames - 1) continue
        var frame = onsetFrame + 1
        var misses = 0
        while (frame < frames - 1 && misses < trailGap) {
            if (corrected[frame][bin] < offsetThreshold) misses++ else misses = 0
            frame++
        }
        // Trailing weak hops are trimmed off the end.
        val end = frame - misses
        if (end - onsetFrame > minDuration) {
            // Cells of accepted notes are erased so the second pass cannot pick them up again.
            for (f in onsetFrame until end) clearNeighbourhood(corrected, bins, f, bin)
            result.add(Triple(onsetFrame, end - onsetFrame, bin + 21))
        }
    }

    // Cells still above the threshold, strongest first, grow notes both ways.
    val tail = ArrayList<Long>()
    for (frame in 0 until frames) {
        for (bin in 0 until bins) {
            if (corrected[frame][bin] > offsetThreshold) {
                // The cell is packed as frame*bins+bin; ties in strength sort by that position.
                tail.add(frame.toLong() * bins + bin)
            }
        }
    }
    tail.sortWith(compareByDescending<Long> { corrected[(it / bins).toInt()][(it % bins).toInt()] }
        .thenBy { it })
    for (idx in tail) {
        val frame = (idx / bins).toInt()
        val bin = (idx % bins).toInt()
        if (corrected[frame][bin] <= offsetThreshold) continue  // already erased
        corrected[frame][bin] = 0f
        var f = frame + 1
        var misses = 0
        while (f < frames - 1 && misses < trailGap) {
            if (corrected[f][bin] < offsetThreshold) misses++ else misses = 0
            clearNeighbourhood(corrected, bins, f, bin); f++
        }
        val right = f - 1 - misses
        f = frame - 1
        misses = 0
        // The backward walk never reaches frame 0.
        while (f > 0 && misses < trailGap) {
            if (corrected[f][bin] < offsetThreshold) misses++ else misses = 0
            clearNeighbourhood(corrected, bins, f, bin); f--
        }
        val left = f + 1 + misses
        if (right - left > minDuration) {
            result.add(Triple(left, right - left, bin + 21))
        }
    }
    return result
}

/**
 * Bin 172 gives 172*256/22050 = 1.996916, minus 0.010326 = 1.986590 s.
 */
private fun binToScale(bin: Int): Double =
    bin * 256.0 / 22050 - binScaleFactor * (bin / 172)

/** Zero out a cell plus its ±1-bin neighbours. */
private fun clearNeighbourhood(grid: Array<FloatArray>, bins: Int, frame: Int, bin: Int) {
    grid[frame][bin] = 0f
    // An upper neighbour is cleared only below bin 87.
    if (bin < 87 && bin + 1 < bins) grid[frame][bin + 1] = 0f
    if (bin > 0) grid[frame][bin - 1] = 0f
}

/** Correction in seconds subtracted once per 172 hops. */
private const val binScaleFactor = 0.010326077097505668

/**
 * Truncates a note that the next one overlaps so it ends where the next one
 * starts; a note starting less than 80 ms after the previous one's start is
 * dropped instead.
 */
fun trimOverlappingNotes(notes: List<Note>): List<Note> {
    val result = ArrayList<Note>()
    for (note in notes.sortedBy { it.start }) {
        val last = result.lastOrNull()
        if (last != null && note.start < last.end) {
            // A note starting within 80 ms of the last kept start is dropped. Otherwise the
            // previous note is cut, so 1.0–1.5 followed by a note at 1.2 becomes 1.0–1.2.
            if (note.start - last.start < 0.08) continue
            result[result.lastIndex] = last.copy(duration = note.start - last.start)
        }
        result.add(note)
    }
    return result
}

/**
 * Merges a lyric-less note into the previous one of the same pitch when the
 * gap between them is at most [maxGap] seconds, then drops notes shorter
 * than [minDuration] seconds.
 */
fun joinAndFilterNotes(
    notes: List<Note>, minDuration: Double, maxGap: Double = 0.06,
): List<Note> {
    val out = ArrayList<Note>()
    for (note in notes.sortedBy { it.start }) {
        val last = out.lastOrNull()
        if (last != null && note.lyric == null && last.midi == note.midi &&
            note.start - last.end <= maxGap) {
            out[out.lastIndex] = last.copy(duration = note.end - last.start)
        } else out.add(note)
    }
    // Filtering after merging lets short fragments combine first. Notes of 0.05 s at 1.0 and 1.09
    // become 1.0–1.14 and survive a 0.08 minimum.
    return out.filter { it.duration >= minDuration }
}

/** Linear resampling. Downsampling pre-smooths with a boxcar the size of the
 *  rate ratio before the linear read. No-op when the rates already match or
 *  the input is empty. */
fun resampleSignal(samples: FloatArray, fromRate: Int, toRate: Int): FloatArray {
    // The same array instance is returned, not a copy.
    if (fromRate == toRate || samples.isEmpty()) return samples
    val smoothed = if (toRate < fromRate) {
        // 44100 to 16000 gives a window of 3. The first window-1 outputs average fewer samples.
        val window = max(1, (fromRate.toDouble() / toRate).roundToInt())
        val out = FloatArray(samples.size)
        var sum = 0f
        for (i in samples.indices) {
            sum += samples[i]
            if (i >= window) sum -= samples[i - window]
            out[i] = sum / min(i + 1, window)
        }
        out
    } else samples
    // Long arithmetic keeps size*toRate from overflowing; the result is floored.
    val outLength = (samples.size.toLong() * toRate / fromRate).toInt()
    val out = FloatArray(outLength)
    val step = fromRate.toDouble() / toRate
    for (i in out.indices) {
        val pos = i * step
        val index = pos.toInt()
        val a = smoothed[min(index, smoothed.lastIndex)]
        val b = if (index + 1 < smoothed.size) smoothed[index + 1] else a
        out[i] = a + (b - a) * (pos - index).toFloat()
    }
    return out
}

/** The level of each of [count] samples of [floats] from [start]; samples past the end are 0. */
fun waveform(floats: FloatArray, start: Int, count: Int): FloatArray =
    FloatArray(count) { abs(floats.getOrElse(start + it) { 0f }) }
