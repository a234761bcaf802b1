package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow

/**
 * Zeroes values outside [lo, hi], then clears short voiced islands: a window of
 * [gap] + 2 frames whose two ends are zero is zeroed when it holds any energy.
 */
fun suppressShortGaps(f: FloatArray, lo: Float, hi: Float, gap: Int): FloatArray {
    val v = FloatArray(f.size) { f[it] }
    for (i in v.indices) if (v[i] < lo || v[i] > hi) v[i] = 0f
    // The upper bound keeps i + gap + 1 inside the array.
    for (i in 0 until v.size - gap - 1) {
        // short voiced island between two unvoiced frames
        if (v[i] == 0f && v[i + gap + 1] == 0f) {
            var any = 0.0
            for (q in i until minOf(v.size, i + gap + 2)) any += v[q]
            // The sum only counts positive values, so a window of zeros is left as is.
            if (any > 0) for (q in i until minOf(v.size, i + gap + 2)) v[q] = 0f
        }
    }
    return v
}

/** Chunked f0 inference over the whole audio, one value per hop. */
suspend fun inferChunked(
    engine: TranscriptionEngine,
    modelId: String,
    audio: FloatArray,
    progress: (Float) -> Unit,
): FloatArray {
    val hop = 160
    val refineFrames = 50
    val outLen = audio.size / hop + 1
    val out = FloatArray(outLen)
    // 6000 frames, or 60 s of 16 kHz audio per model call at a 10 ms hop.
    val chunkFrames = 60 * 16_000 / hop
    // 8000 samples (50 frames) of context on each side of the chunk. Only the frames inside
    // [start, end) are kept, so edge frames still see neighbouring audio.
    val pad = refineFrames * hop
    var start = 0
    while (start < audio.size) {
        progress(start.toFloat() / audio.size)
        val end = minOf(audio.size, start + chunkFrames * hop)
        val s = maxOf(0, start - pad)
        val e = minOf(audio.size, end + pad)
        val f0 = runF0Model(engine, modelId, audio.copyOfRange(s, e))
        val r0 = start / hop
        // The last chunk takes one more frame because outLen is size / hop + 1; other chunks stop
        // at their own end frame, and the next chunk starts there.
        val r1 = minOf(outLen, (end + hop - 1) / hop + 1 * (if (end == audio.size) 1 else 0))
        for (i in r0 until r1) {
            // s is a multiple of hop, because start and pad both are, so this maps global frame i
            // to the chunk's own frame index.
            val j = i - s / hop
            if (j in f0.indices) out[i] = f0[j]
        }
        start = end
    }
    progress(1f)
    return out
}

private suspend fun runF0Model(
    engine: TranscriptionEngine,
    modelId: String,
    chunk: FloatArray,
): FloatArray {
    val inputs = mapOf<String, TensorData>(
        "audio" to TensorData.ofFloats(chunk, 1, chunk.size.toLong()),
    )
    return engine.runPipelineSingle(modelId, inputs, "f0").toFloatArray()
}

/** Chunked f0 -> MIDI pitch track (NaN where unvoiced) -> notes. */
suspend fun transcribeNotes(
    engine: TranscriptionEngine,
    modelId: String,
    audio: FloatArray,
    progress: (Float) -> Unit,
): List<Note> {
    val f0 = inferChunked(engine, modelId, audio, progress)
    val f0s = suppressShortGaps(f0, 50f, 1100f, 2)
    // MIDI = 69 + 12·log2(f/440); for example, 220 Hz gives 57.
    val midi = FloatArray(f0s.size) { if (f0s[it] > 0f) (69 + 12 * log2(f0s[it] / 440.0)).toFloat() else Float.NaN }
    return extractNotes(midi, 0.01, 0.0)
}

suspend fun transcribeSegments(
    engine: TranscriptionEngine,
    names: TensorNames,
    audio: FloatArray,
    f0Audio: FloatArray,
    progress: (Float) -> Unit,
): List<Note> {
    val sr = 24_000
    val segs = findSegments(audio, sr, maxSliceMs = 1000)
    val notes = mutableListOf<Note>()
    segs.forEachIndexed { idx, (startSec, startSample, endSample) ->
        val segAudio = audio.copyOfRange(startSample, endSample)
        // f0Audio is at 16 kHz, so the start time becomes a 16 kHz sample index.
        val st = roundHalfEven(startSec * 16_000)
        // The segment length is converted from 24 kHz to 16 kHz; 24000 samples become 16000.
        val n = roundHalfEven(segAudio.size * 16_000.0 / sr)
        // Both ends are clamped, so a segment past the end of f0Audio yields a short or empty
        // slice instead of throwing.
        val segF0 = f0Audio.copyOfRange(minOf(st, f0Audio.size), minOf(f0Audio.size, st + n))
        for ((on, dur, pc) in detectSegments(engine, names, segAudio, segF0)) {
            notes.add(Note(startSec + on, dur, pc))
        }
        progress((idx + 1f) / segs.size)
    }
    return notes
}

/**
 * One segment: f0 -> pitch bins, mel frames -> onsets -> pooled note
 * features -> pitches. Returns (onsetSec, durationSec, midiPitch) triples.
 */
suspend fun detectSegments(
    engine: TranscriptionEngine,
    names: TensorNames,
    segAudio: FloatArray,
    segF0: FloatArray,
): List<Triple<Double, Double, Int>> {
    val frameHop = 128
    val spf = 16
    val wavLen = segAudio.size
    val nFrames = (wavLen + frameHop - 1) / frameHop
    // Rounded up to a multiple of 16. For example, 24000 samples give 188 frames and t = 192.
    val t = ((nFrames + spf - 1) / spf) * spf
    // About 5.33 ms per frame at 24 kHz.
    val hop = frameHop.toDouble() / 24_000

    // f0 resampled from 10ms onto the frame grid, unvoiced frames imputed in
    // log2, then quantized to pitch bins within [50, 900] Hz.
    val f0Raw = runF0Model(engine, names.f0Model, segF0)
    val f0s = suppressShortGaps(f0Raw, 30f, 12_000f, 6)
    var f0 = resampleCurve(f0s, 0.01, hop, nFrames)
    // Linear resampling smears zeros into their voiced neighbours. This curve re-marks a frame as
    // unvoiced when it lies mostly on unvoiced input.
    val uvCurve = resampleCurve(FloatArray(f0s.size) { if (f0s[it] == 0f) 1f else 0f }, 0.01, hop, nFrames)
    for (i in f0.indices) if (uvCurve[i] > 0.5f) f0[i] = 0f
    val (lf0, unv) = interpolateUnvoiced(f0)
    // Padding frames past nFrames keep bin 1 and are marked voiced.
    val di = LongArray(t) { 1L }
    val ui = LongArray(t) { 0L }
    for (i in 0 until t) {
        val v = if (i < nFrames) lf0[i] else 0f
        val isUv = i < nFrames && unv[i]
        ui[i] = if (isUv) 1L else 0L
        // Unvoiced frames map to bin 1, the same bin as 50 Hz.
        di[i] = hzToMelBin(if (isUv) 0.0 else 2.0.pow(v.toDouble()).coerceIn(50.0, 900.0))
    }

    // wav -> mel frames.
    val mel = run {
        val o = engine.runPipelineSingle(
            names.melModel,
            mapOf("wav" to TensorData.ofFloats(segAudio, 1, wavLen.toLong())),
            "mel",
        )
        val m3 = o as Array<Array<FloatArray>>
        m3[0] // [frames, 40]
    }
    // frames within the segment that carry any energy
    val nonzero = (0 until minOf(nFrames, mel.size)).count { q -> mel[q].any { x -> x != 0f } }
    // pad/truncate the mel rows to [t, 40] row-major.
    val melFlat = FloatArray(t * 40)
    for (i in 0 until t) {
        val row = mel.getOrNull(i)
        if (row != null && i < nFrames) row.copyInto(melFlat, i * 40, 0, 40)
    }

    val melT = TensorData.ofFloats(melFlat, 1, t.toLong(), 40)
    val pitchT = TensorData.ofLongs(di, 1, t.toLong())
    val uvT = TensorData.ofLongs(ui, 1, t.toLong())

    // First onset pass, then a second pass fed the first onsets and
    // corrected against them.
    val c = engine.runPipelineSingle(
        names.onsetModel,
        mapOf("mel" to melT, "pitch" to pitchT, "uv" to uvT),
        "logits",
    )
    val onset = decodeOnsets(c.toFloatArray(), 0.5, 17, null, weight = 0, nonzero = nonzero)
    val out = engine.runPipeline(
        names.boundaryModel,
        mapOf(
            "mel" to melT,
            "word_bd" to TensorData.ofLongs(LongArray(t) { onset[it].toLong() }, 1, t.toLong()),
            "pitch" to pitchT,
            "uv" to uvT,
        ),
        listOf("logits", "attn_feat", "attn"),
    )
    val onsets = decodeOnsets(out.getValue("logits").toFloatArray(), 0.85, 17, onset, weight = 8, nonzero = nonzero)

    // Attention-weighted pooling of the frame features per note, then the
    // pitch model's argmax, kept only within 30..85.
    val nc = onsets.sum() + 1
    val aFeat = out.getValue("attn_feat") as Array<Array<FloatArray>>
    val ap = out.getValue("attn").toFloatArray()
    val rows = Array(nc) { FloatArray(aFeat[0][0].size) }
    val wsum = FloatArray(nc)
    var si = 0
    for (q in 0 until t) {
        // si is at most the total onset count, so it stays below nc.
        si += onsets[q]
        wsum[si] += ap[q]
        val r = aFeat[0][q]
        for (k in rows[si].indices) rows[si][k] += r[k]
    }
    val e = (nc * rows[0].size)
    val notesT = FloatArray(e)
    for (b in 0 until nc) for (k in rows[b].indices)
        // The epsilon keeps a note with zero attention weight from dividing by zero.
        notesT[b * rows[b].size + k] = rows[b][k] / (wsum[b] + 1e-5f)
    val pitchOut = engine.runPipelineSingle(
        names.pitchModel,
        mapOf("notes" to TensorData.ofFloats(notesT, 1, nc.toLong(), rows[0].size.toLong())),
        "logits",
    )
    val logits = pitchOut as Array<Array<FloatArray>>
    val pitches = IntArray(nc) { b ->
        val row = logits[0][b]
        var bi = 0
        for (x in 1 until row.size) if (row[x] > row[bi]) bi = x
        // Pitch 0 marks a note that is later skipped.
        if (bi in 30..85) bi else 0
    }

    // A note spans from one onset to the next; notes without pitch are skipped.
    val notes = mutableListOf<Triple<Double, Double, Int>>()
    var start = 0
    var k = 0
    // Frame 0 never holds an onset, so the first note starts at frame 0.
    for (i in 1 until nFrames) {
        if (onsets[i] == 1) {
            if (pitches[k] > 0 && i > start) notes.add(Triple(start * hop, (i - start) * hop, pitches[k]))
            start = i
            k++
        }
    }
    // The final note runs up to frame nFrames - 1.
    if (k < nc && pitches[k] > 0 && nFrames - 1 > start)
        notes.add(Triple(start * hop, (nFrames - 1 - start) * hop, pitches[k]))
    return notes
}

/**
 * Linear resample of a curve sampled every [inStep] onto [n] points every
 * [outStep]; points past the curve's end hold the last value.
 */
fun resampleCurve(x: FloatArray, inStep: Double, outStep: Double, n: Int): FloatArray {
    if (x.isEmpty()) return FloatArray(n)
    val end = (x.size - 1) * inStep
    // m is the number of output points that fall within the input span. A single input sample
    // gives m = 0, and every point takes x[0].
    val m = if (end <= 0) 0 else kotlin.math.ceil(end / outStep).toInt()
    val out = FloatArray(n)
    for (i in 0 until minOf(m, n)) {
        val pos = i * outStep / inStep
        // Clamped to size - 2 so that k + 1 is always a valid index.
        val k = min(pos.toInt(), x.size - 2)
        out[i] = (x[k] + (x[k + 1] - x[k]) * (pos - k)).toFloat()
    }
    val tail = if (m > 0) out[minOf(m, n) - 1] else x[0]
    for (i in m until n) out[i] = tail
    return out
}

/**
 * Log2 domain, unvoiced (zero) frames filled linearly between voiced
 * neighbours, clamped at the edges. Returns the log2 track + the flags.
 */
fun interpolateUnvoiced(f0: FloatArray): Pair<FloatArray, BooleanArray> {
    val unv = BooleanArray(f0.size) { f0[it] == 0f }
    // If no frame is voiced, the track stays 0 (log2 of 1 Hz), which the caller clamps up to 50
    // Hz.
    val lf = FloatArray(f0.size) { if (unv[it]) 0f else log2(f0[it] + 1e-8f) }
    val idx = ArrayList<Int>()
    for (i in lf.indices) if (!unv[i]) idx.add(i)
    if (idx.isNotEmpty() && idx.size < f0.size) {
        var seg = 0
        for (i in lf.indices) {
            if (!unv[i]) continue
            // seg only moves forward, so the whole pass is linear in the frame count.
            while (seg < idx.size - 1 && idx[seg + 1] < i) seg++
            lf[i] = when {
                i <= idx.first() -> lf[idx.first()]
                i >= idx.last() -> lf[idx.last()]
                else -> {
                    val a = idx[seg]; val b = idx[seg + 1]
                    lf[a] + (lf[b] - lf[a]) * (i - a) / (b - a)
                }
            }
        }
    }
    return lf to unv
}

/** Maps Hz onto mel bins 1..255 spanning 50..900 Hz. */
fun hzToMelBin(f: Double): Long {
    // 1127·ln(1 + f/700) is the mel scale. The range 50..900 Hz is mapped linearly onto bins
    // 1..255, and 0 Hz gives v = 0, which falls to bin 1.
    val lo = 1127 * ln(1 + 50.0 / 700)
    val hi = 1127 * ln(1 + 900.0 / 700)
    var v = 1127 * ln(1 + f / 700)
    if (v > 0) v = (v - lo) * 254 / (hi - lo) + 1
    if (v <= 1) v = 1.0
    if (v > 255) v = 255.0
    // Rounds half up after the clamp.
    return floor(v.toFloat() + 0.5f).toLong()
}

/**
 * Onset picking: sigmoid > [boundary], the peak of each closed run above it,
 * onsets closer than [minSep] merged onto their midpoint. With a [mask] and a
 * positive [weight], the [weight]-neighbourhood of each masked frame is
 * corrected: no onsets -> add, a single one elsewhere -> copy the mask,
 * several -> drop the nearest unmasked one and add. Frame 0 and frames from
 * [nonzero] - 1 on are cleared.
 */
fun decodeOnsets(
    logits: FloatArray,
    boundary: Double,
    minSep: Int,
    mask: IntArray?,
    weight: Int,
    nonzero: Int,
): IntArray {
    val n = logits.size
    val prob = FloatArray(n) { (1.0 / (1.0 + exp(-logits[it].toDouble()))).toFloat() }
    val onset = IntArray(n)
    var last = -1
    var runStart = -1
    for (i in 0 until n) {
        val above = prob[i] > boundary
        if (above) { if (runStart < 0) runStart = i }
        else if (runStart >= 0) {
            val st = runStart
            // A run is emitted only when a frame below the threshold closes it. A run still open
            // at the last frame yields no onset.
            if (st < i) {
                var peak = st
                if (i - 1 > st) for (q in st until i) if (prob[q] > prob[peak]) peak = q
                // With peaks 10 and 20 and minSep 17, both are replaced by a single onset at 15.
                // No merge happens while last is 0 or -1.
                if (peak - last < minSep && last > 0) {
                    peak = roundHalfEven((peak + last) / 2.0)
                    onset[last] = 0
                }
                onset[peak] = 1
                last = peak
            }
            runStart = -1
        }
    }
    if (mask != null && weight > 0) {
        for (i in 0 until n) {
            if (mask[i] != 1) continue
            // The window is [i - weight, i + weight); frame i + weight is not included.
            val lo = maxOf(0, i - weight); val hi = minOf(n, i + weight)
            val hits = (lo until hi).sumOf { onset[it] }
            when {
                hits == 0 -> onset[i] = 1
                hits == 1 && onset[i] != 1 -> for (q in lo until hi) onset[q] = mask[q]
                hits > 1 -> {
                    for (d in 1..weight) {
                        val a = maxOf(0, i - d)
                        // The search alternates left and right at growing distance and removes
                        // only the nearest unmasked onset.
                        if (onset[a] == 1 && mask[a] != 1) { onset[a] = 0; break }
                        val b = minOf(n - 1, i + d)
                        if (onset[b] == 1 && mask[b] != 1) { onset[b] = 0; break }
                    }
                    onset[i] = 1
                }
            }
        }
    }
    onset[0] = 0
    // Frames from the last energetic frame on cannot hold an onset, and this also clears the
    // padding frames.
    for (i in maxOf(0, nonzero - 1) until n) onset[i] = 0
    return onset
}

/** Rounds to nearest; ties (within 1e-12) go to the even neighbour. */
fun roundHalfEven(x: Double): Int {
    val rounded = Math.rint(x)
    // Math.rint already rounds ties to even. This branch also treats values within 1e-12 of .5 as
    // ties, so 2.5 gives 2 and 3.5 gives 4.
    return if (abs(x - floor(x) - 0.5) < 1e-12)
        (if (floor(x).toInt() % 2 == 0) floor(x) else ceil(x)).toInt()
    else rounded.toInt()
}

fun Any.toFloatArray(): FloatArray {
    // Only the first batch element is read.
    val obj = (this as Array<*>)[0]
    return when (obj) {
        is FloatArray -> obj
        is DoubleArray -> FloatArray(obj.size) { obj[it].toFloat() }
        else -> error("Unexpected model output: ${obj?.let { it::class }}")
    }
}
