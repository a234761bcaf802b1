/*
 * Turns a mono sample buffer into a list of timed notes. findSegments splits the buffer at long
 * quiet stretches of an RMS envelope, using findMinIndex to pick cut points and makeSegment to map
 * window indices back to sample ranges. extractNotes sends each segment to the engine, and
 * computePitchStats groups the returned frames into runs with one pitch each. extractNotes then
 * places each voiced run on an absolute timeline at a fixed frame length. Nothing is shared
 * between calls; every result is rebuilt from the arguments.
 */
package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 全曲音符转录：
 *  1. [findSegments] 按静音把音频切片；
 *  2. 每段切片交给 [engine] 的 encodeAudio，拿到逐帧音高概率与逐帧时长；
 *  3. [computePitchStats] 把帧归并成音符，有声且时长 > 0 的段输出为 [Note]，其余段只推进时间轴。
 */
suspend fun extractNotes(
    engine: TranscriptionEngine,
    audioName: String,
    samples: FloatArray,
    onProgress: (Float) -> Unit,
): List<Note> {
    val notes = ArrayList<Note>()
    // The samples are treated as being at TARGET_SR, so segment start seconds and sample offsets
    // are only consistent for audio at that rate.
    val segments = findSegments(samples, TARGET_SR)

    val totalBlocks = segments.size
    for ((segIdx, seg) in segments.withIndex()) {
        val (startSec, segStart, segEnd) = seg
        val segSamples = samples.copyOfRange(segStart, segEnd)
        val (blockProbs, blockDts) = engine.encodeAudio(audioName, segSamples)

        // The time advances by every group, voiced or not, so a note after an unvoiced group still
        // lands at its true offset from the segment start.
        var runningTime = startSec
        for ((freq, frameCount, isVoiced) in computePitchStats(blockProbs, blockDts)) {
            // Duration comes from the frame count, not from blockDts; for example, 10 frames give
            // about 0.116 s.
            val noteLen = frameCount * FRAME_TIME_S
            if (isVoiced && noteLen > 0) {
                // Pitch is already on the 0..127 scale set by fMax in computePitchStats, so
                // rounding gives the MIDI number directly: 60.4 becomes 60.
                val midi = freq.roundToInt().coerceIn(0, 127)
                notes.add(Note(start = runningTime, duration = noteLen, midi = midi))
            }
            runningTime += noteLen
        }

        onProgress((segIdx + 1f) / totalBlocks)
    }

    return notes
}

private const val TARGET_SR = 44100

private const val FRAME_TIME_S = 0.011609977324263039  // 每帧时长（秒），= 512 / 44100

/**
 * 把逐帧音高概率归并成音符：
 *  - 每帧取概率最大的 bin，在其两侧 3 个音高单位的窗口内按概率加权平均，得到连续音高；
 *  - 峰值概率 < 0.1 的帧视为静音；
 *  - 逐帧累加 [blockDts]，四舍五入后的整数增大时开始新的一组；
 *  - 每组取众数 ±0.5 以内的非静音帧的平均音高，非静音帧占比 ≥ 0.5 时记为有声。
 *
 * 返回每组的 (音高, 帧数, 是否有声)。
 */
fun computePitchStats(
    blockProbs: Array<FloatArray>,
    blockDts: FloatArray,
): List<Triple<Double, Int, Boolean>> {
    val nBlocks = blockProbs.size
    if (nBlocks == 0) return emptyList()

    val hidden = blockProbs[0].size
    val fMax = 127.0
    val fMin = 0.0
    // The bins evenly cover pitch 0..127. With 128 bins hzGap is 1, so windowHalf is 3 and each
    // centroid uses up to 7 bins.
    val hzGap = (fMax - fMin) / (hidden - 1)
    val windowHalf = (FREQ_WINDOW_SEMITONES / hzGap).toInt()

    // ------- 1) 每 frame 找峰 + 加权中心频率 -------
    val freqAtPeak = DoubleArray(nBlocks)
    val silenceMask = BooleanArray(nBlocks)

    for (t in 0 until nBlocks) {
        val probs = blockProbs[t]
        // 取概率最大的 bin
        var bestIdx = 0
        // The comparison is strict, so on ties the lowest bin stays the peak.
        for (i in 1 until hidden) {
            if (probs[i] > probs[bestIdx]) bestIdx = i
        }
        val lo = max(0, bestIdx - windowHalf)
        val hi = min(hidden, bestIdx + windowHalf + 1)
        var num = 0.0
        var den = 0.0
        for (i in lo until hi) {
            num += probs[i] * (fMin + i * hzGap)
            den += probs[i]
        }
        // A window with no probability mass yields pitch 0.0 instead of dividing by zero.
        freqAtPeak[t] = num / (if (den == 0.0) 1.0 else den)
        silenceMask[t] = probs[bestIdx] < HEAVED_VOICING_THRESHOLD
    }

    // ------- 2) 累加 dts 并取整，整数增大时进入下一组 -------
    val frameBin = IntArray(nBlocks)
    var runCumulative = 0.0
    // runningBin starts at -1, so the first frame always opens group 1 when its rounded sum is
    // non-negative. Groups are numbered from 1, which is why the arrays below have bins+1 slots
    // and the result maps 1..bins.
    var runningBin = -1L
    var bi = 0
    for (t in 0 until nBlocks) {
        runCumulative += blockDts[t]
        // Example: dts 0.4, 0.4, 0.4 give sums 0.4, 0.8, 1.2, which round to 0, 1, 1, so the
        // frames land in groups 1, 2, 2. kotlin.math.round sends halves to the even integer.
        val rounded = round(runCumulative).toLong()
        if (rounded - runningBin > 0) {
            bi += 1
        }
        runningBin = rounded
        frameBin[t] = bi
    }
    val bins = bi

    // ------- 3) 每组取众数附近的平均频率 -------
    val binSize = IntArray(bins + 1)
    val binActiveSize = IntArray(bins + 1)
    val histogram = Array(bins + 1) { IntArray(128) }
    for (t in 0 until nBlocks) {
        val b = frameBin[t]
        binSize[b]++
        if (!silenceMask[t]) {
            binActiveSize[b]++
            val bucket = freqAtPeak[t].roundToInt().coerceIn(0, 127)
            histogram[b][bucket]++
        }
    }

    val modeFreq = IntArray(bins + 1)
    for (b in 0..bins) {
        val h = histogram[b]
        // maxByOrNull returns the first index with the highest count. A group with no active
        // frames therefore has mode 0, and the index range is never empty, so the fallback is not
        // reached.
        modeFreq[b] = h.indices.maxByOrNull { h[it] } ?: 0
    }

    val finalSize = IntArray(bins + 1)
    val finalFreqSum = DoubleArray(bins + 1)
    for (t in 0 until nBlocks) {
        val b = frameBin[t]
        // With mode 60, frames at 59.7 and 60.4 count and a frame at 61.2 does not.
        if (!silenceMask[t] &&
            freqAtPeak[t] >= (modeFreq[b] - 0.5) &&
            freqAtPeak[t] <= (modeFreq[b] + 0.5)
        ) {
            finalSize[b]++
            finalFreqSum[b] += freqAtPeak[t]
        }
    }

    // The pitch is 0.0 when no frame fell near the mode. A group is voiced when at least half its
    // frames are active; 3 of 5 gives 0.6, which is voiced.
    return (1..bins).map { b ->
        Triple(
            finalFreqSum[b] / (if (finalSize[b] == 0) 1 else finalSize[b]),
            binSize[b],
            binSize[b] > 0 && binActiveSize[b].toDouble() / binSize[b] >= BAR_SCORE_THRESHOLD,
        )
    }
}

/**
 * 按 RMS 包络低于 [silenceDb] 的静音段切分音频，
 * 返回每段的 (起始秒, 起始样本, 结束样本)。
 */
fun findSegments(
    samples: FloatArray,
    sampleRate: Int,
    silenceDb: Double = SILENCE_DB_THRESHOLD,
    minSilenceMs: Int = MIN_SILENCE_MS,
    minRunLengthMs: Int = MIN_RUN_LENGTH_MS,
    hopMs: Int = WIN_HOP_MS,
    maxSliceMs: Int = MAX_SLICE_MS,
): List<Triple<Double, Int, Int>> {
    // Converts decibels to linear amplitude: -40 dB gives 0.01.
    val amp = 10.0.pow(silenceDb / 20)
    // At the defaults and 44100 Hz, winHop is 882 samples and winActual is min(13230, 3528) =
    // 3528. minSilenceLen and maxSliceFrames are both 250 windows, and minRunLen is 15.
    val winHop = (sampleRate * hopMs / 1000.0).roundToInt()
    val windowN = sampleRate * minRunLengthMs / 1000.0
    val winActual = min(windowN.roundToInt(), 4 * winHop)
    val minSilenceLen = (sampleRate * minSilenceMs / 1000.0 / winHop).roundToInt()
    val minRunLen = (windowN / winHop).roundToInt()
    val maxSliceFrames = (sampleRate * maxSliceMs / 1000.0 / winHop).roundToInt()

    val fullOne = listOf(Triple(0.0, 0, samples.size))
    // Audio no longer than minSilenceLen windows (about 5 s at the defaults) is returned as one
    // segment.
    if ((samples.size + winHop - 1) / winHop <= minSilenceLen) return fullOne

    val winFirst = winActual / 2

    // RMS 包络
    val nWindows = 1 + samples.size / winHop
    val rms = DoubleArray(nWindows)
    for (i in 0 until nWindows) {
        // Windows are centred on i*winHop. Samples outside the buffer add nothing, but the divisor
        // stays winActual, so edge windows read quieter.
        val wStart = i * winHop - winFirst
        var sum = 0.0
        for (k in 0 until winActual) {
            val idx = wStart + k
            if (idx in samples.indices) {
                val v = samples[idx].toDouble()
                sum += v * v
            }
        }
        rms[i] = sqrt(sum / winActual)
    }

    // 扫描静音段
    val noiseSilenceIdx = ArrayList<Pair<Int, Int>>()
    var silenceStart: Int? = null
    var lastSliceStart = 0

    for (i in rms.indices) {
        val isSilence = rms[i] < amp
        if (isSilence) {
            if (silenceStart == null) silenceStart = i
        } else {
            val ss = silenceStart
            if (ss != null) {
                // A silent run [ss, i) is judged only when a loud window ends it. It is cut when
                // it is long enough and at least minSilenceLen windows have passed since the last
                // cut, or when it starts at window 0 and exceeds maxSliceFrames.
                val runLen = i - ss
                val silFrames = i - lastSliceStart
                val longEnough = runLen >= minRunLen
                val isFirst = ss == 0
                val longRunLong = isFirst && runLen > maxSliceFrames
                if ((longEnough && silFrames >= minSilenceLen) || longRunLong) {
                    // Each pair marks the windows to drop. A short run collapses to a zero-width
                    // cut at its quietest window, except that a leading run drops everything
                    // before that window.
                    if (runLen <= maxSliceFrames) {
                        val quiet = findMinIndex(rms, ss, i)
                        if (ss == 0) {
                            noiseSilenceIdx.add(Pair(0, quiet))
                        } else {
                            noiseSilenceIdx.add(Pair(quiet, quiet))
                        }
                        lastSliceStart = quiet
                    } else if (runLen <= 2 * maxSliceFrames) {
                        // Because runLen is at most 2*maxSliceFrames, i-maxSliceFrames ≤
                        // ss+maxSliceFrames, so midCut is searched where the two edge windows
                        // overlap.
                        val midCut = findMinIndex(rms, i - maxSliceFrames, ss + maxSliceFrames)
                        val q1 = findMinIndex(rms, ss, ss + maxSliceFrames)
                        val q2 = findMinIndex(rms, i - maxSliceFrames, i)
                        if (ss == 0) {
                            noiseSilenceIdx.add(Pair(0, q2))
                            lastSliceStart = q2
                        } else {
                            noiseSilenceIdx.add(Pair(min(q1, midCut), max(q2, midCut)))
                            lastSliceStart = max(q2, midCut)
                        }
                    } else {
                        val q1 = findMinIndex(rms, ss, ss + maxSliceFrames)
                        val q2 = findMinIndex(rms, i - maxSliceFrames, i)
                        if (ss == 0) {
                            noiseSilenceIdx.add(Pair(0, q2))
                        } else {
                            noiseSilenceIdx.add(Pair(q1, q2))
                        }
                        lastSliceStart = q2
                    }
                }
                silenceStart = null
            }
        }
    }

    val n = rms.size
    silenceStart?.let { ss ->
        if (n - ss >= minRunLen) {
            val endCap = min(n, ss + maxSliceFrames)
            val quiet = findMinIndex(rms, ss, endCap)
            // The end value n+1 exceeds n, so the check further down adds no final segment after
            // trailing silence.
            noiseSilenceIdx.add(Pair(quiet, n + 1))
        }
    }

    if (noiseSilenceIdx.isEmpty()) return fullOne

    val segments = ArrayList<Triple<Double, Int, Int>>()
    if (noiseSilenceIdx[0].first > 0) {
        segments.add(makeSegment(winHop, sampleRate, samples, 0, noiseSilenceIdx[0].first))
    }
    for (i in 0 until noiseSilenceIdx.size - 1) {
        segments.add(
            makeSegment(
                winHop, sampleRate, samples,
                noiseSilenceIdx[i].second,
                noiseSilenceIdx[i + 1].first,
            ),
        )
    }
    if (noiseSilenceIdx.last().second < n) {
        segments.add(
            makeSegment(
                winHop, sampleRate, samples,
                noiseSilenceIdx.last().second, n,
            ),
        )
    }
    // Drops empty ranges, such as those between adjacent cuts at the same window or those clamped
    // to the buffer end.
    return segments.filter { it.third > it.second }
}

private fun makeSegment(
    winHop: Int,
    sampleRate: Int,
    samples: FloatArray,
    winStart: Int,
    winEnd: Int,
): Triple<Double, Int, Int> {
    // Window indices become sample offsets through winHop; window 250 × 882 / 44100 starts at 5.0
    // s. Sample offsets are clamped to the buffer length.
    val start = winStart.toDouble() * winHop / sampleRate
    val s = min(samples.size, winStart * winHop)
    val e = min(samples.size, winEnd * winHop)
    return Triple(start, s, e)
}

private fun findMinIndex(ds: DoubleArray, start: Int, end: Int): Int {
    var best = start
    // The end is inclusive and clamped to the last index, and ties keep the earliest window.
    val lastIdx = min(end, ds.size - 1)
    for (t in start..lastIdx) {
        if (ds[t] < ds[best]) best = t
    }
    return best
}

// --- findSegments 的默认参数与 computePitchStats 的阈值 ---
private const val WIN_HOP_MS = 20
private const val SILENCE_DB_THRESHOLD = -40.0
private const val MIN_SILENCE_MS = 5000
private const val MIN_RUN_LENGTH_MS = 300
private const val MAX_SLICE_MS = 5_000
private const val FREQ_WINDOW_SEMITONES = 3.0
private const val HEAVED_VOICING_THRESHOLD = 0.1f
private const val BAR_SCORE_THRESHOLD = 0.5
