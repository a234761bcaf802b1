package com.taltevex.app.music

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.ln1p
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/*
 * Estimates the tempo of a mono PCM signal: a steady rate with the position of
 * bar 1 and, when the beats drift from a single rate, the tracked beats and the
 * range of tempo they span. [detectTempo] may return null when no pulse is found.
 */

private const val FRAME = 256            // onset-envelope hop, in samples
private const val WINDOW = 1024          // FFT window (zero padded)
private const val MIN_BPM = 50.0
private const val MAX_BPM = 220.0
private const val MIN_SECONDS = 8.0      // shorter material is not analysed
private const val PREFERRED_BPM = 120.0

/** One-line summary of [estimate] for display. */
fun describeTempo(estimate: TempoEstimate): String {
    val weak = if (estimate.confidence < 0.2) " (weak beat, check by ear)" else ""
    return (if (estimate.beats != null && estimate.range != null) {
        "${estimate.range.first.roundToInt()}\u2013${estimate.range.second.roundToInt()} BPM, following the recording"
    } else {
        "${estimate.bpm} BPM"
    }) + ", bar 1 at " + (estimate.offset * 100).roundToInt() / 100.0 + " s" + weak
}

/**
 * @param samples mono PCM, [-1, 1]
 * @param sampleRate Hz
 */
fun detectTempo(samples: FloatArray, sampleRate: Int = 22_050): TempoEstimate? {
    val frameRate = sampleRate.toDouble() / FRAME
    val (onset, rms) = computeOnsetEnvelope(samples)
    // Each onset value covers FRAME samples, so at 22050 Hz the frame rate is about 86.1 per
    // second and eight seconds need about 689 frames.
    if (onset.size < MIN_SECONDS * frameRate) return null

    // Subtracting the local mean keeps the pulses and drops the overall
    // loudness envelope before the periodicity analysis.
    val whitened = subtractLocalMean(onset, radius = (frameRate * 0.5).roundToInt())

    // Lag bounds in frames: at 86.1 frames/s, 220 BPM gives floor(23.5) = 23 and 50 BPM gives
    // ceil(103.4) = 104.
    val minLag = floor(frameRate * 60 / MAX_BPM).toInt()
    val maxLag = ceil(frameRate * 60 / MIN_BPM).toInt()
    // Two slots past maxLag so the neighbour test and the parabolic fit at maxLag can read acf[lag
    // + 1].
    val acf = DoubleArray(maxLag + 2)
    for (lag in 0..maxLag + 1) {
        var sum = 0.0
        for (i in lag until whitened.size) sum += whitened[i] * whitened[i - lag]
        acf[lag] = sum / (whitened.size - lag)   // unbias long lags
    }
    // A silent or fully flattened envelope has no energy at lag 0, and the confidence ratio below
    // divides by it.
    if (acf[0] <= 0.0) return null

    // Not the raw maximum: half and double the true tempo score about as well,
    // so local peaks are weighted toward a preferred tempo (log-Gaussian).
    var bestLag = 0
    var bestScore = Double.NEGATIVE_INFINITY
    for (lag in minLag..maxLag) {
        // Only local maxima count; minLag is at least 1 for any practical rate, so acf[lag - 1]
        // stays in range.
        if (acf[lag] < acf[lag - 1] || acf[lag] < acf[lag + 1]) continue
        val bpm = 60.0 * frameRate / lag
        // One unit of distance is 0.9 octave: 60 BPM is 1 octave from 120, distance about 1.11,
        // weight exp(-0.62) ≈ 0.54.
        val distance = log2(bpm / PREFERRED_BPM) / 0.9
        val score = acf[lag] * exp(-0.5 * distance * distance)
        if (score > bestScore) {
            bestScore = score
            bestLag = lag
        }
    }
    // No local maximum fell inside the tempo range, so there is no pulse to report.
    if (bestLag == 0) return null
    val confidence = (acf[bestLag] / acf[0]).coerceIn(0.0, 1.0)

    // Stage 1: a fractional period from the autocorrelation peak.
    val period = bestLag + parabolicPeakOffset(acf[bestLag - 1], acf[bestLag], acf[bestLag + 1])

    // Stages 2–3: score (period, phase) jointly against the smoothed pulse
    // train, first coarsely around the peak, then finely around the best one.
    val smoothed = gaussianSmooth(whitened, 1.5)
    // Number of beats the envelope spans, so a step of 1/coarse frames shifts the last beat by
    // about one frame.
    val coarse = onset.size / period
    var score = Double.NEGATIVE_INFINITY
    var fineP = period
    var phase = 0.0

    /** Scans periods in [from]..[to] at [step] and keeps the best-scoring grid. */
    fun refineTempo(from: Double, to: Double, step: Double) {
        var candidate = from
        while (candidate <= to) {
            val (candidateScore, candidatePhase) = estimatePhase(smoothed, candidate)
            if (candidateScore > score) {
                score = candidateScore
                fineP = candidate
                phase = candidatePhase
            }
            candidate += step
        }
    }
    // Coarse pass over ±4% of the period, then a pass ten times finer over ±one coarse step around
    // the winner.
    refineTempo(period * 0.96, period * 1.04, step = 1.0 / coarse)
    refineTempo(fineP - 1.0 / coarse, fineP + 1.0 / coarse, step = 0.1 / coarse)

    var bpm = 60 * frameRate / fineP
    // Snap to a whole BPM when it is close and its grid scores nearly as well.
    val snapped = bpm.roundToInt()
    // Example: 119.9 BPM is within 0.15 of 120, so the 120 BPM grid is tried and kept if it scores
    // at least 97% as well.
    if (abs(bpm - snapped) < 0.15) {
        val (snapScore, snapPhase) = estimatePhase(smoothed, 60 * frameRate / snapped)
        if (snapScore >= score * 0.97) {
            bpm = snapped.toDouble(); fineP = 60 * frameRate / snapped
            score = snapScore; phase = snapPhase
        }
    }

    // Anchor the first beat on the first actual onset, not on "time zero",
    // which silence may precede.
    val firstOnset = findFirstOnset(rms)
    // Moves the grid phase by whole periods to the beat nearest the first onset, keeping it on the
    // grid.
    var offsetFrames = phase + ((firstOnset - phase) / fineP).roundToInt() * fineP
    if (offsetFrames < 0) {
        // A beat just before zero is treated as the start; otherwise move one
        // period forward.
        offsetFrames = if (offsetFrames > -0.05 * frameRate) 0.0
            else offsetFrames + fineP
    }
    val offset = offsetFrames / frameRate

    // BPM is rounded to two decimals and the offset to milliseconds.
    val estimate = TempoEstimate((bpm * 100).roundToInt() / 100.0, (offset * 1000).roundToInt() / 1000.0, confidence)
    val grid = pickBeats(smoothed, fineP).map { it / frameRate }
    // Too few beats to follow: the single rate stays.
    if (grid.size < 16) {
        return estimate
    }
    // Beats that stay on one steady rate need no tracked grid.
    if (residualSpread(grid) <= TRACK_TOLERANCE_SECONDS) {
        return estimate
    }
    val beats = grid.map { (it * 1000).roundToInt() / 1000.0 }
    // Bar 1 is the tracked beat nearest to the steady grid's offset.
    val firstBeat = beats.minByOrNull { abs(it - offset) } ?: beats.first()
    // Example: 101 beats spanning 50 s give 60 * 100 / 50 = 120 BPM.
    val averageBpm = 60 * (beats.size - 1) / (beats.last() - beats.first())
    return TempoEstimate((averageBpm * 100).roundToInt() / 100.0, firstBeat, confidence, beats, tempoRange(beats))
}

// ---- tuning ---------------------------------------------------------

/**
 * Residual spread (seconds) up to which the tracked beats count as one
 * steady rate.
 */
private const val TRACK_TOLERANCE_SECONDS = 0.035

/**
 * 90th-percentile deviation of the beats from a rate fitted through them.
 * The percentile rather than the maximum, so a single stray beat does not
 * decide the result.
 */
private fun residualSpread(beats: List<Double>): Double {
    val n = beats.size
    val xMean = (n - 1) / 2.0
    val yMean = beats.average()
    var sxy = 0.0
    var sxx = 0.0
    for (k in 0 until n) {
        sxy += (k - xMean) * (beats[k] - yMean)
        sxx += (k - xMean) * (k - xMean)
    }
    // Needs at least two beats, otherwise sxx is zero.
    val slope = sxy / sxx
    val deviations = beats.mapIndexed { k, t -> abs(t - (yMean + (k - xMean) * slope)) }.sorted()
    // Example: 20 deviations give index 18, the second largest.
    return deviations[floor(deviations.size * 0.9).toInt()]
}

/**
 * The 5th to 95th percentile of the tempo measured over spans of eight beats,
 * sampled every four beats; a single average rate when there are too few beats.
 */
private fun tempoRange(beats: List<Double>): Pair<Double, Double> {
    val rates = ArrayList<Double>()
    var k = 0
    while (k + 8 < beats.size) {
        // Eight beat intervals in seconds, converted to BPM: 8 * 60 = 480; 8 beats over 4 s give
        // 120.
        rates.add(480.0 / (beats[k + 8] - beats[k]))
        k += 4
    }
    if (rates.isEmpty()) {
        val steady = 60.0 * (beats.size - 1) / (beats.last() - beats.first())
        return steady to steady
    }
    rates.sort()
    // Example: 10 rates use indices 0 and 9.
    return rates[floor(rates.size * 0.05).toInt()] to rates[floor(rates.size * 0.95).toInt()]
}

// ---- internals ------------------------------------------------------

/**
 * Beat positions over the whole song by dynamic programming: every frame is
 * linked to the best earlier frame about one [period] back, with a penalty for
 * spacings off the period, and the chain is traced back from its end.
 */
private fun pickBeats(values: DoubleArray, period: Double): List<Int> {
    // Normalized so the penalty weight means the same thing for any song.
    val mean = values.average()
    // A constant input has zero spread; 1 avoids dividing by zero.
    val spread = sqrt(values.sumOf { (it - mean) * (it - mean) } / values.size).let { if (it > 0) it else 1.0 }
    val n = values.size
    // Predecessors lie between half a period and two periods back, roughly an octave either side
    // of the period.
    val neighborhood = max(1, (period / 2).roundToInt())
    val radius = (period * 2).roundToInt()
    val score = DoubleArray(n)
    val prev = IntArray(n) { -1 }
    for (t in 0 until n) {
        var best = -1
        var bestEdge = Double.NEGATIVE_INFINITY
        // When t - neighborhood is below the lower bound the range is empty and the frame starts a
        // new chain.
        for (i in max(0, t - radius)..t - neighborhood) {
            val octaves = ln((t - i) / period)
            // Squared log ratio: a spacing of twice the period costs 100 * ln(2)² ≈ 48, which is
            // in units of normalized values.
            val edge = score[i] - 100.0 * octaves * octaves
            if (edge > bestEdge) {
                bestEdge = edge
                best = i
            }
        }
        if (best >= 0) {
            score[t] = values[t] / spread + bestEdge
            prev[t] = best
        } else score[t] = values[t] / spread
    }
    val peaks = (1 until n - 1).filter { t ->
        score[t] >= score[t - 1] && score[t] >= score[t + 1]
    }
    if (peaks.isEmpty()) return emptyList()
    // The chain ends at the latest peak whose score reaches half the median
    // peak score.
    val meanScore = peaks.map { score[it] }.sorted()[peaks.size / 2]
    val tip = peaks.lastOrNull { score[it] >= 0.5 * meanScore } ?: peaks.last()
    val chain = ArrayList<Int>()
    var t = tip
    while (t >= 0) {
        chain.add(t)
        // Chain start frames keep prev at -1, which ends the walk.
        t = prev[t]
    }
    return chain.reversed()
}

private fun parabolicPeakOffset(left: Double, mid: Double, right: Double): Double {
    val denom = left - 2 * mid + right
    // Vertex of the parabola through three points; clamped to half a bin so the peak stays between
    // its neighbours.
    return if (denom == 0.0) 0.0 else (0.5 * (left - right) / denom).coerceIn(-0.5, 0.5)
}

/** Frame of the first clear (near-)onset, or 0. */
private fun findFirstOnset(values: DoubleArray): Int {
    // The first frame within about 30 dB of the 99th-percentile level.
    val threshold = values.sortedArray()[floor(values.size * 0.99).toInt()] * 0.0316
    // indexOfFirst gives -1 only when nothing reaches the threshold; the frame then falls back to
    // 0.
    return values.indexOfFirst { it >= threshold }.coerceAtLeast(0)
}

/** Spectral-flux onset envelope and RMS level: one value each per [FRAME] samples. */
private fun computeOnsetEnvelope(samples: FloatArray): Pair<DoubleArray, DoubleArray> {
    val frames = samples.size / FRAME
    val bins = WINDOW / 2
    val hann = DoubleArray(WINDOW) { i -> 0.5 - 0.5 * cos(2 * PI * i / WINDOW) }
    val real = DoubleArray(WINDOW)
    val imag = DoubleArray(WINDOW)
    var previous = DoubleArray(bins)
    var current = DoubleArray(bins)
    val onset = DoubleArray(frames)
    val rms = DoubleArray(frames)
    for (f in 0 until frames) {
        val center = f * FRAME
        for (i in 0 until WINDOW) {
            val index = center - WINDOW / 2 + i
            // Windows reaching past either end of the signal are zero padded.
            real[i] = if (index >= 0 && index < samples.size) samples[index] * hann[i] else 0.0
            imag[i] = 0.0
        }
        var sum = 0.0
        for (i in center until minOf(samples.size, center + FRAME)) sum += samples[i].toDouble() * samples[i]
        // Divides by FRAME even for a short last frame, so that level reads slightly low.
        rms[f] = sqrt(sum / FRAME)
        fft(real, imag)
        var flux = 0.0
        for (b in 1 until bins) {
            current[b] = ln1p(1000 * hypot(real[b], imag[b]))  // log compression
            // Only increases in log magnitude count, and frame 0 has no predecessor, so its flux
            // is 0.
            if (f > 0) flux += max(0.0, current[b] - previous[b])
        }
        onset[f] = flux
        // Ping-pong instead of fill(0)+swap: the ranges written here are
        // exactly the ones the next frame reads.
        val recycled = previous
        previous = current
        current = recycled
    }
    return onset to rms
}

/** In-place radix-2 Cooley–Tukey; [re]/[im] length must be a power of two. */
private fun fft(re: DoubleArray, im: DoubleArray) {
    val n = re.size
    var j = 0
    for (i in 1 until n) {
        var bit = n shr 1
        // Bit-reversed increment of j, producing the bit-reversal permutation.
        while (j and bit != 0) {
            j = j xor bit
            bit = bit shr 1
        }
        j = j xor bit
        // Swapping only when i < j exchanges each pair once.
        if (i < j) {
            re[i] = re[j].also { re[j] = re[i] }
            im[i] = im[j].also { im[j] = im[i] }
        }
    }
    var len = 2
    while (len <= n) {
        val ang = -2 * PI / len
        val wlenRe = cos(ang)
        val wlenIm = sin(ang)
        var i = 0
        while (i < n) {
            var wr = 1.0
            var wi = 0.0
            for (k in 0 until len / 2) {
                val uRe = re[i + k]
                val uIm = im[i + k]
                val vRe = re[i + k + len / 2] * wr - im[i + k + len / 2] * wi
                val vIm = re[i + k + len / 2] * wi + im[i + k + len / 2] * wr
                re[i + k + len / 2] = uRe - vRe
                im[i + k + len / 2] = uIm - vIm
                re[i + k] = uRe + vRe
                im[i + k] = uIm + vIm
                // Twiddle factor advanced by complex multiplication instead of calling cos and sin
                // per butterfly.
                val nwr = wr * wlenRe - wi * wlenIm
                wi = wr * wlenIm + wi * wlenRe
                wr = nwr
            }
            i += len
        }
        len = len shl 1
    }
}

/** Subtract a centered moving mean of [radius] frames, half-wave rectify, scale to a maximum of 1. */
private fun subtractLocalMean(values: DoubleArray, radius: Int): DoubleArray {
    val out = DoubleArray(values.size)
    val prefix = DoubleArray(values.size + 1)
    for (i in values.indices) prefix[i + 1] = prefix[i] + values[i]
    var maxValue = 0.0
    for (i in values.indices) {
        val a = max(0, i - radius)
        val b = minOf(values.size, i + radius + 1)
        // Prefix sums make each window mean O(1); edge windows are shortened and divided by their
        // actual width.
        out[i] = max(0.0, values[i] - (prefix[b] - prefix[a]) / (b - a))
        maxValue = max(maxValue, out[i])
    }
    if (maxValue > 0) {
        for (i in out.indices) out[i] /= maxValue
    }
    return out
}

/** Best beat grid of a given [period] (frames): score and phase (frames). */
private fun estimatePhase(values: DoubleArray, period: Double): Pair<Double, Double> {
    val bins = max(1, (period * 2).roundToInt())
    val histogram = DoubleArray(bins)
    for (i in values.indices) {
        // min guards against floating-point rounding putting the slot at bins.
        val slot = min(bins - 1, floor((i % period) / period * bins).toInt())
        histogram[slot] += values[i]
    }
    var total = 0.0
    var bestScore = Double.NEGATIVE_INFINITY
    var bestBin = 0
    for (b in 0 until bins) {
        // Three-tap circular smoothing makes the choice robust against a noisy bin.
        val smoothed = histogram[(b + bins - 1) % bins] + 2 * histogram[b] + histogram[(b + 1) % bins]
        total += histogram[b]
        if (smoothed > bestScore) {
            bestScore = smoothed
            bestBin = b
        }
    }
    // The mean value per bin is total/bins; the tap weights sum to four.
    return (bestScore - 4 * total / bins) to ((bestBin + 0.5) / bins * period)
}

private fun gaussianSmooth(values: DoubleArray, sigma: Double): DoubleArray {
    val radius = ceil(sigma * 3).toInt()
    val kernel = DoubleArray(2 * radius + 1) { i ->
        val x = (i - radius) / sigma
        exp(-0.5 * x * x)
    }
    val out = DoubleArray(values.size)
    for (t in values.indices) {
        var sum = 0.0
        var weight = 0.0
        for (k in -radius..radius) {
            val i = t + k
            if (i >= 0 && i < values.size) {
                sum += values[i] * kernel[k + radius]
                weight += kernel[k + radius]
            }
        }
        // Dividing by the kernel weight actually used keeps edge values unbiased.
        out[t] = sum / weight
    }
    return out
}
