package com.taltevex.app.audio

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Aligns detected pitches to written melody notes: detect note-onset events in
 * the audio, match them against the melody by a monotonic dynamic-programming
 * alignment, and turn the match into segment-based warping anchors.
 */
object NoteAligner {

    /**
     * Frame-level RMS of [samples], using a ±10 ms window centred on each
     * contour frame.
     */
    fun frameRms(samples: FloatArray, sampleRate: Int, contour: PitchContour): DoubleArray {
        // Half-width is at least one sample, so a very low sample rate still gets a two-sample
        // window; e.g. 44100 Hz gives 441 samples either side.
        val half = maxOf(1, (0.010 * sampleRate).toInt())
        val n = contour.midi.size
        val rms = DoubleArray(n)
        for (i in 0 until n) {
            val centre = (contour.timeAt(i) * sampleRate).toInt()
            val start = maxOf(0, centre - half)
            val end = minOf(samples.size, centre + half)
            // A frame centred past the end of the samples has an empty window and gets zero energy
            // instead of a division by zero.
            if (end <= start) { rms[i] = 0.0; continue }
            var sum = 0.0
            for (j in start until end) {
                sum += samples[j].toDouble() * samples[j]
            }
            rms[i] = sqrt(sum / (end - start))
        }
        return rms
    }

    /** Median of the non-NaN values in [from, to), or NaN when there are none. */
    private fun median(values: DoubleArray, from: Int, to: Int): Double {
        val window = ArrayList<Double>(to - from)
        for (i in from until to) if (!values[i].isNaN()) window.add(values[i])
        if (window.isEmpty()) return Double.NaN
        window.sort()
        // Upper middle element for even counts, no averaging: [1, 2, 3, 4] gives 3.
        return window[window.size / 2]
    }

    /**
     * Detects note-onset events from three sources:
     *  • the start of every voiced region that lasts at least ~50 ms;
     *  • deep energy notches inside a voiced region — a local RMS minimum below
     *    half the smaller of the peaks within ~120 ms on either side;
     *  • pitch steps — medians over ~80 ms either side of a frame differ by
     *    ≥ 0.75 semitone, and by ≥ 0.6 semitone over twice that span.
     * A pitch step is kept only when no energy-based onset lies between 60 ms
     * before and 120 ms after it; onsets closer than 60 ms to the previous one
     * are dropped.
     */
    fun detectOnsets(samples: FloatArray, sampleRate: Int, contour: PitchContour): List<PitchSample> {
        val midi = PitchCorrector.cleanContour(contour.midi)
        val n = midi.size
        // Fewer than ten frames cannot hold even one pair of median windows, so no onsets are
        // reported.
        if (n < 10) return emptyList()
        val rms = frameRms(samples, sampleRate, contour)
        // Half-window in frames, at least two; e.g. a 10 ms hop gives 8 frames (80 ms).
        val halfWin = maxOf(2, (0.080 / contour.hop).roundToInt())

        val energyOnsets = ArrayList<PitchSample>()
        val pitchOnsets = ArrayList<PitchSample>()

        val minVoiced = maxOf(2, (0.050 / contour.hop).roundToInt())
        var i = 0
        while (i < n) {
            if (midi[i].isNaN()) { i++; continue }
            val start = i
            while (i < n && !midi[i].isNaN()) i++
            if (i - start < minVoiced) continue
            // the start of the voiced region is an onset
            energyOnsets.add(findOnset(contour, n, rms, midi, halfWin, start))
            // Pitch step: at the first frame passing both median tests, take the
            // strongest qualifying step within the following half-window, then
            // continue one half-window after it.
            var f = start + 2 * halfWin
            // The wide test reads two half-windows either side of f, so f is kept that far from
            // both region edges to keep every median inside the voiced run.
            while (f <= i - 2 * halfWin) {
                val amp = medianJump(midi, halfWin, f)
                if (amp >= 0.75 && wideMedianJump(midi, halfWin, f) >= 0.6) {
                    var bestF = f
                    var bestAmp = amp
                    val to = minOf(i - 2 * halfWin, f + halfWin)
                    // Empty when to equals f, in which case f itself is the step.
                    for (g in f + 1..to) {
                        val a = medianJump(midi, halfWin, g)
                        if (a > bestAmp && wideMedianJump(midi, halfWin, g) >= 0.6) {
                            bestAmp = a
                            bestF = g
                        }
                    }
                    pitchOnsets.add(onsetAt(contour, midi, n, halfWin, bestF))
                    // Jumping one half-window past the chosen frame stops the same step being
                    // reported again from its shoulder.
                    f = bestF + halfWin
                } else {
                    f++
                }
            }
            // Energy notch; the search resumes ~120 ms after a found notch
            val localMax = maxOf(3, (0.120 / contour.hop).roundToInt())
            var k = start + 2
            // k stays two frames inside the region so rms[k - 1] and rms[k + 1] are always within
            // it.
            while (k < i - 2) {
                // Plateaus are allowed on the left side only, so a flat bottom yields a single
                // candidate at its last frame.
                if (rms[k] <= rms[k - 1] && rms[k] < rms[k + 1]) {
                    var leftMax = 0.0
                    for (l in maxOf(start, k - localMax) until k) leftMax = maxOf(leftMax, rms[l])
                    var rightMax = 0.0
                    for (l in k + 1..minOf(i - 1, k + localMax)) rightMax = maxOf(rightMax, rms[l])
                    // the dip must fall below half the smaller neighbouring peak
                    if (rms[k] < 0.5 * minOf(leftMax, rightMax)) {
                        energyOnsets.add(findOnset(contour, n, rms, midi, halfWin, k, rms[k]))
                        // Skipping localMax frames keeps one dip from producing several
                        // neighbouring notches.
                        k += localMax
                        continue
                    }
                }
                k++
            }
        }
        // a pitch step only counts where no energy-based onset lies from 60 ms
        // before to 120 ms after it
        for (p in pitchOnsets) {
            // The window is asymmetric: an energy onset up to 60 ms before or 120 ms after the
            // pitch step suppresses it.
            if (energyOnsets.none { it.time - p.time in -0.06..0.12 }) energyOnsets.add(p)
        }
        // Sorting is required before de-duplication, since pitch onsets were appended after all
        // energy onsets.
        energyOnsets.sortBy { it.time }
        // de-duplicate near-coincident candidates
        val result = ArrayList<PitchSample>()
        for (c in energyOnsets) {
            // Earlier entries win, so on ties the first in sorted order survives.
            if (result.isEmpty() || c.time - result.last().time >= 0.060) result.add(c)
        }
        return result
    }

    /**
     * Returns the onset for a notch frame at the half-rise point of the following energy peak,
     * with the median pitch just after it.
     */
    private fun findOnset(
        contour: PitchContour, n: Int, rms: DoubleArray, midi: DoubleArray,
        halfWin: Int, notch: Int, localMin: Double = 0.0
    ): PitchSample {
        // peak in the next ~100 ms; the onset is where the energy rises above
        // halfway between the notch level and that peak, searched back to at
        // most ~60 ms before the notch
        val localMax = maxOf(3, (0.100 / contour.hop).roundToInt())
        val backMax = maxOf(2, (0.060 / contour.hop).roundToInt())
        var peakIndex = notch
        var peakValue = 0.0
        val scanEnd = minOf(n - 1, notch + localMax)
        for (l in notch..scanEnd) {
            if (rms[l] > peakValue) { peakValue = rms[l]; peakIndex = l }
        }
        // For region starts localMin is 0, so the threshold is half the peak.
        val threshold = localMin + (peakValue - localMin) / 2
        // An all-silent look-ahead gives no rise to measure; the onset falls back to the notch
        // frame.
        if (peakValue <= 0.0) return onsetAt(contour, midi, n, halfWin, notch)
        // walk back from the peak while the previous frame is still above the threshold
        var rise = peakIndex
        val scanStart = maxOf(0, notch - backMax)
        // rise never drops below scanStart, bounding the walk back to backMax frames before the
        // notch.
        while (rise > scanStart && rms[rise - 1] > threshold) rise--
        if (rise == scanStart && rise > 0 && rms[rise - 1] > threshold) {
            // still above the threshold at the search limit: pin to the notch instead
            return onsetAt(contour, midi, n, halfWin, notch)
        }
        // sub-frame position: linear interpolation between rise-1 and rise
        val prev = if (rise > 0) rms[rise - 1] else 0.0
        // frac is how far between rise-1 and rise the threshold is crossed; prev 0.2, rms[rise]
        // 0.6, threshold 0.4 gives 0.5.
        val frac = if (rise > 0 && rms[rise] > prev && prev <= threshold)
            ((threshold - prev) / (rms[rise] - prev)) else 0.0
        // interpolated between the times of frames rise-1 and rise
        val time = contour.timeAt(rise) - contour.hop * (1 - frac.coerceIn(0.0, 1.0))
        // The pitch is taken from the later of the notch and the rise frame, over one half-window.
        val between = median(midi, maxOf(notch, rise), minOf(n, maxOf(notch, rise) + halfWin))
        return PitchSample(time, between)
    }

    /**
     * Places the onset half a hop before the frame centre, at the frame's leading edge.
     */
    private fun onsetAt(contour: PitchContour, midi: DoubleArray, n: Int, halfWin: Int, onset: Int): PitchSample =
        PitchSample(contour.timeAt(onset) - contour.hop / 2, median(midi, onset, minOf(n, onset + halfWin)))

    private fun medianJump(midi: DoubleArray, halfWin: Int, f: Int): Double {
        val after = median(midi, f, f + halfWin)
        val before = median(midi, f - halfWin, f)
        return abs(after - before)
    }

    /**
     * Same as medianJump over a doubled window; callers keep f at least 2 * halfWin from both
     * ends.
     */
    private fun wideMedianJump(midi: DoubleArray, halfWin: Int, f: Int): Double {
        val w = 2 * halfWin
        val after = median(midi, f, f + w)
        val before = median(midi, f - w, f)
        return abs(after - before)
    }

    /**
     * Monotonic dynamic-programming alignment of detected [onsets] to expected
     * note starts: each expected note maps to at most one onset, both orders
     * preserved, and onsets more than 0.25 s away are never matched. The summed
     * [pairCost] gains are maximised. Returns, per expected index, the matched
     * onset index or -1.
     */
    fun alignPath(onsets: List<PitchSample>, expected: List<PitchPoint>): IntArray {
        val e = expected.size
        val o = onsets.size
        val result = IntArray(e) { -1 }
        // With no expected notes or no onsets, every entry stays -1.
        if (e == 0 || o == 0) return result
        // lower bound of each expected note's candidate window (onsets within
        // ±eps), advanced only forward
        val eps = 0.25
        // Classic monotonic-subsequence DP over (expected i, onset j):
        // dp[i][j] = best over alignments of the first i expected vs first j onsets.
        var prev = FloatArray(o + 1)
        // Only two DP rows are kept; the full choice table is stored for the backtrack.
        var curr = FloatArray(o + 1)
        val choice = Array(e + 1) { ByteArray(o + 1) } // 1 skip-expected, 2 skip-onset, 3 match
        var lowerJ = 0
        for (i in 1..e) {
            val t = expected[i - 1].time
            // lowerJ only moves forward, which assumes expected notes are sorted by time.
            while (lowerJ < o && onsets[lowerJ].time < t - eps) lowerJ++
            curr[0] = 0f
            for (j in 1..o) {
                var bestValue = prev[j] // skip expected i
                var bestMove = 1
                // Strict greater-than prefers skipping the expected note on ties.
                if (curr[j - 1] > bestValue) {
                    bestValue = curr[j - 1]; bestMove = 2 // skip onset j
                }
                // match, if the onset lies inside the window
                if (j > lowerJ && onsets[j - 1].time <= t + eps) {
                    val gain = pairCost(onsets, expected, i - 1, j - 1)
                    // Zero-gain pairs are never matched, so distant or clashing pairs stay
                    // unmatched even inside the window.
                    if (gain > 0f && prev[j - 1] + gain > bestValue) {
                        bestValue = prev[j - 1] + gain; bestMove = 3
                    }
                }
                curr[j] = bestValue
                choice[i][j] = bestMove.toByte()
            }
            // After the swap, prev holds the row just finished.
            val swap = prev; prev = curr; curr = swap
        }
        // re-walk from the full answer
        var i = e
        var j = o
        while (i > 0 && j > 0) {
            // Entries left at 0 (row or column 0) are never read, because the loop stops once i or
            // j reaches 0.
            when (choice[i][j].toInt()) {
                3 -> { result[i - 1] = j - 1; i--; j-- }
                2 -> j--
                else -> i--
            }
        }
        return result
    }

    /**
     * Gain of pairing onset [j] with expected note [i] (0 if more than 0.25 s
     * apart): falls linearly with the time distance, plus 0.05, plus 0.5 when
     * the pitches agree within 1.5 semitones modulo an octave.
     */
    private fun pairCost(onsets: List<PitchSample>, expected: List<PitchPoint>, i: Int, j: Int): Float {
        val dt = abs(onsets[j].time - expected[i].time)
        if (dt > 0.25) return 0f // gain 0 is never matched
        val midiA = onsets[j].midi
        val midiB = expected[i].midi
        val comparable = !midiA.isNaN() && !midiB.isNaN()
        val octave = comparable && run {
            val d = midiA - midiB
            // Distance to the nearest octave multiple: d = 13.2 gives 1.2, counted as agreeing.
            abs(d - 12 * Math.rint(d / 12)) <= 1.5
        }
        // Without an octave match, a pitch clash is only accepted within 0.12 s.
        if (comparable && !octave && dt > 0.12) return 0f
        // dt 0.1 with an octave match gives 1 - 0.4 + 0.05 + 0.5 = 1.15; the 0.05 keeps a pair at
        // dt exactly 0.25 above zero.
        return (1.0 - dt / 0.25 + 0.05 + if (octave) 0.5 else 0.0).toFloat()
    }

    /**
     * Builds warp segments from the alignment path. Each matched onset that is
     * not within 50 ms of either end of the recording is shifted toward its
     * expected time by [strength] (0..1), capped at [maxShift] (at most 0.25 s).
     * Segments whose warped length leaves 0.6..1.7 of their original length
     * first get their shifts shrunk, then lose the extra anchors of the onsets
     * on either side.
     */
    fun warpSegments(
        onsets: List<PitchSample>,
        expected: List<PitchPoint>,
        duration: Double,
        strength: Float,
        maxShift: Double
    ): List<TimeRange> {
        val path = alignPath(onsets, expected)
        val gain = strength.coerceIn(0f, 1f).toDouble()
        // Negative maxShift clamps to 0, which removes every shift.
        val maxAbsShift = maxShift.coerceIn(0.0, 0.25)
        val boundary = 0.05
        val atomTime = ArrayList<Double>()
        val atomShift = ArrayList<Double>()
        for (i in expected.indices) {
            val j = path[i]
            if (j < 0) continue
            val after = expected[i].time - onsets[j].time
            // Onsets near either end are left out so the fixed (0,0) and (duration,duration) ends
            // stay unwarped.
            if (onsets[j].time <= boundary || onsets[j].time >= duration - boundary) continue
            atomTime.add(onsets[j].time)
            // dead zone: differences below 10 ms are left alone
            val rawShift = if (abs(after) < 0.010) 0.0 else (gain * after).coerceIn(-maxAbsShift, maxAbsShift)
            atomShift.add(rawShift)
        }
        // Phase 1 — shrink both shifts of any segment whose warped length leaves
        // 0.6..1.7 of its original length, for up to 12 passes.
        for (pass in 0 until 12) {
            var clean = true
            // i runs to atomTime.size inclusive: segments are start-to-first, between neighbours,
            // and last-to-end.
            for (i in 0..atomTime.size) {
                val lo = if (i == 0) 0.0 else atomTime[i - 1]
                val hi = if (i == atomTime.size) duration else atomTime[i]
                val dLo = if (i == 0) 0.0 else atomShift[i - 1]
                val dHi = if (i == atomTime.size) 0.0 else atomShift[i]
                val original = hi - lo
                val warped = original + dHi - dLo
                // Zero or negative original length (coincident onset times) is skipped rather than
                // rescaled.
                if (original <= 0 || (warped >= 0.6 * original && warped <= 1.7 * original)) continue
                clean = false
                // Each pass scales the offending shifts by 0.7; after 12 passes about 1.4% of the
                // shift remains.
                if (i > 0) atomShift[i - 1] *= 0.7
                if (i < atomTime.size) atomShift[i] *= 0.7
            }
            if (clean) break
        }
        // Phase 2 — build the piecewise-linear mapping; wherever a segment between
        // anchors of different onsets is shorter than 10 ms or its ratio leaves
        // 0.6..1.7, the onsets on both sides lose their extra anchors, and the
        // mapping is rebuilt until nothing changes.
        val minRatio = 0.6
        val maxRatio = 1.7
        val anchorDelta = 0.03
        val anchorTail = 0.05
        // Shifts under 5 ms get a single anchor instead of the two-anchor plateau.
        val active = BooleanArray(atomTime.size) { abs(atomShift[it]) >= 0.005 }
        var anchors = buildAnchors(atomTime, atomShift, active, anchorDelta, anchorTail, duration)
        // At most atomTime.size + 1 rounds; each unclean round deactivates at least one onset.
        for (round in 0..atomTime.size) {
            val map = indexMap(atomTime, active)
            var clean = true
            for (i in 1 until anchors.size) {
                val a = anchors[i - 1]
                val b = anchors[i]
                // The two anchors of one active onset share a shift, so their segment is never
                // tested.
                if (map[i - 1] == map[i] && map[i] >= 0) continue
                val tDist = b.from - a.from
                if (tDist > 0.010 && b.to - a.to >= minRatio * tDist && b.to - a.to <= maxRatio * tDist) continue
                for (seg in intArrayOf(map[i - 1], map[i])) {
                    if (seg < 0 || !active[seg]) continue
                    active[seg] = false
                    clean = false
                }
            }
            if (clean) break
            anchors = buildAnchors(atomTime, atomShift, active, anchorDelta, anchorTail, duration)
        }
        // keep only anchors strictly increasing in both source and target time
        val result = ArrayList<TimeRange>()
        for (r in anchors) {
            // Dropping non-increasing anchors keeps the mapping strictly monotonic in both times.
            if (result.isNotEmpty() && (r.from <= result.last().from || r.to <= result.last().to)) continue
            result.add(r)
        }
        // the last anchor maps the end of the recording onto itself
        if (result.last().from < duration) {
            result[result.size - 1] = TimeRange(duration, duration)
        }
        return result
    }

    // Anchors from (0, 0) to (duration, duration). An active onset contributes
    // two shifted anchors, [anchorDelta] before and [anchorTail] after it; an
    // inactive one a single shifted anchor at its own time.
    private fun buildAnchors(
        atomTime: ArrayList<Double>, atomShift: ArrayList<Double>, active: BooleanArray,
        anchorDelta: Double, anchorTail: Double, duration: Double
    ): List<TimeRange> {
        val anchors = ArrayList<TimeRange>()
        anchors.add(TimeRange(0.0, 0.0))
        for (i in atomTime.indices) {
            val t = atomTime[i]
            val d = atomShift[i]
            if (active[i]) {
                anchors.add(TimeRange(t - anchorDelta, t - anchorDelta + d))
                anchors.add(TimeRange(t + anchorTail, t + anchorTail + d))
            } else {
                anchors.add(TimeRange(t, t + d))
            }
        }
        anchors.add(TimeRange(duration, duration))
        return anchors
    }

    // onset index of each anchor from buildAnchors; -1 for the first and last
    // anchor
    private fun indexMap(atomTime: ArrayList<Double>, active: BooleanArray): IntArray {
        val map = ArrayList<Int>()
        map.add(-1)
        for (i in atomTime.indices) {
            map.add(i)
            // Keeps map aligned one-to-one with the list from buildAnchors.
            if (active[i]) map.add(i) // both anchors of an active onset share its index
        }
        map.add(-1)
        return map.toIntArray()
    }

    /**
     * Maps (time, midi) [points] through [sections]: a point inside a section is
     * moved onto the section's target timeline and transposed by it; points
     * outside every section are dropped. The result is sorted by time.
     */
    fun mapPoints(points: List<Pair<Double, Double>>, sections: List<PlaySpan>): List<PitchPoint> =
        points.mapNotNull { (time, midi) ->
            val section = sections.firstOrNull { time >= it.start && time < it.end }
            // Section ranges are half-open, so a point exactly at a section's end belongs to the
            // next one.
            section?.let { PitchPoint(it.offset + (time - it.start) / it.tempo, midi + it.semitones) }
        }.sortedBy { it.time }

    /**
     * End-to-end re-timing of [samples] toward [expected] melody: detects onsets,
     * aligns, warps segments, resynthesises. Returns the input untouched when it
     * is shorter than 0.2 s, nothing is expected, [strength] is not positive, or
     * the resulting warp is the identity.
     */
    fun retuneFrames(
        samples: FloatArray,
        sampleRate: Int,
        expected: List<PitchPoint>,
        strength: Float,
        contour: PitchContour,
        maxShift: Double
    ): FloatArray {
        // sampleRate / 5 is 0.2 s of samples.
        if (samples.size < sampleRate / 5 || expected.isEmpty() || strength <= 0f) return samples
        val duration = samples.size.toDouble() / sampleRate
        val onsets = detectOnsets(samples, sampleRate, contour)
        val segments = warpSegments(onsets, expected, duration, strength, maxShift)
        val warp = TimeWarp(segments)
        if (warp.identity) return samples
        return PitchCorrector.resynthesizeWarped(samples, sampleRate, contour, null) { evalCurve(warp, sampleRate, it) }
    }

    /** Maps a sample position through the seconds-based warp curve. */
    private fun evalCurve(h: TimeWarp, sampleRate: Int, frameSample: Double): Double =
        h.warp(frameSample / sampleRate) * sampleRate
}
