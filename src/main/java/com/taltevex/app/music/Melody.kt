package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.abs
import kotlin.math.min

/**
 * Scores sung readings against a list of notes.
 *
 * Each note keeps "slices" (periods of time during that note, with the
 * credit given). A newer reading over the same period of time cuts the
 * older slices back, so a period of time is never double-scored.
 *
 * It also keeps the readings themselves, ordered by time, and a list of
 * pitch points, one per reading that had a pitch.
 */
class Melody(private val notes: List<Note>) {

    internal val tracker = ScoreTracker(notes)

    private val coverage = DoubleArray(notes.size)   // seconds heard per note
    private val credit = DoubleArray(notes.size)     // credit-weighted seconds per note

    val pending = ArrayDeque<PitchPoint>()
    private val slices: Array<MutableList<Slice>> = Array(notes.size) { mutableListOf() }

    private val readings = mutableListOf<VoiceReading>()
    private val smoother = PitchCandidates()
    private var lastTime: Double? = null

    var tolerance = 50.0
    var strict = true
    private var cursor = 0

    fun reset() {
        lastTime = null
        smoother.reset()
    }

    /** Index of the note covering a time, or -1. The walk starts at the last found note. */
    fun indexAt(time: Double): Int {
        if (notes.isEmpty()) return -1
        val start = minOf(cursor, notes.size - 1)
        var i = start
        while (i > 0 && notes[i].start > time) i--
        while (i < notes.size && notes[i].start + notes[i].duration <= time) i++
        if (i < 0 || i >= notes.size) return -1
        cursor = i
        val note = notes[i]
        return if (note.start <= time && time < note.start + note.duration) i else -1
    }

    /**
     * Passes a raw reading through the smoother, then covers the time since
     * the previous reading. A timestamp step backwards or larger than three
     * hops resets the smoother.
     */
    fun update(
        t: Double,
        midi: Double?,
        hopSeconds: Double,
        voiceActive: Boolean,
    ): PushResult {
        // A timestamp that steps backwards, or a gap of more than three hops, means the smoother's
        // history no longer joins up with this reading.
        if (lastTime != null && (t < lastTime!! || t - lastTime!! > hopSeconds * 3)) {
            smoother.reset()
        }
        val (smoothMidi, center) = smoother.smooth(midi, voiceActive)
        val from = if (lastTime == null || t < lastTime!!) {
            hopSeconds
        } else {
            // The covered span is capped at three hops. With hop 0.01 and a gap of 0.05, the
            // reading covers only the last 0.03 s.
            minOf(hopSeconds * 3, t - lastTime!!)
        }
        lastTime = t
        return accept(
            VoiceReading(
                t = t,
                midi = smoothMidi,
                voiceActive = voiceActive,
                from = maxOf(0.0, t - from),
                center = center,
            ),
        )
    }

    /** Credit for one note, floored by the preceding note's credit when that note is
     * pitched and ends where this one starts, within the first 60ms / 20% of the note. */
    private fun sliceCredit(index: Int, reading: VoiceReading, at: Double): Double {
        val note = notes[index]
        if (!note.pitched) return if (reading.voiceActive) 1.0 else 0.0
        val ref = confidence(reading.midi, reading.center, note.midi, tolerance, strict)
        val prev = notes.getOrNull(index - 1)
        // The grace window is 60 ms, or 20% of the note if that is shorter. A 0.2 s note gets a
        // 0.04 s window.
        val graceWindow = min(0.060, note.duration * 0.20)
        val contiguous = prev != null && prev.pitched && abs(prev.end - note.start) <= 0.040
        val inGrace = contiguous && at < note.start + graceWindow
        if (!inGrace) return ref
        val oldCredit = confidence(reading.midi, reading.center, prev.midi, tolerance, strict)
        // Near a contiguous boundary, still singing the previous pitch keeps 70% of that match, so
        // a late transition is not scored as a miss.
        return maxOf(ref, 0.70 * oldCredit)
    }

    /** Feed one pitch observation for the time window ending at [t]. */
    fun accept(reading: VoiceReading): PushResult {
        val t = reading.t
        val idx = indexAt(t)
        // Readings with non-finite times or covering no time are not credited.
        if (!t.isFinite() || !reading.from.isFinite() || t <= reading.from + 1e-12) {
            return PushResult(idx, null, false)
        }

        tracker.markHeardUpTo(t)

        // Walk back to the first note that may overlap the reading, then
        // credit each scored note it overlaps.
        var i = if (idx >= 0) idx else minOf(cursor, notes.size - 1)
        while (i > 0 && notes[i].start > reading.from) i--
        while (i in notes.indices && notes[i].start < t) {
            val n = notes[i]
            val s = maxOf(reading.from, n.start)
            val e = minOf(t, n.end)
            if (e > s && n.scored) {
                val credit = sliceCredit(i, reading, (s + e) / 2.0)
                val old = slices[i]
                val list = mutableListOf<Slice>()
                for (sl in old) {
                    // Older slices overlapping [s, e) are trimmed around it. A slice [0, 1] cut by
                    // [0.4, 0.6] leaves [0, 0.4] and [0.6, 1]. Coverage then never counts a period
                    // twice.
                    if (sl.to <= s || sl.from >= e) { list.add(sl); continue }
                    if (sl.from < s) list.add(sl.copy(to = s))
                    if (sl.to > e) list.add(sl.copy(from = e))
                }
                slices[i].clear(); slices[i].addAll(list)
                slices[i].add(Slice(s, e, credit))
                coverage[i] = slices[i].sumOf { it.to - it.from }
                this.credit[i] = slices[i].sumOf { (it.to - it.from) * it.credit }
                tracker.recordHeard(i, s, e, reading.midi, reading.voiceActive)
            }
            i++
        }

        // The binary search relies on readings staying sorted by t. This finds the first reading
        // ending after reading.from; the loop skips equal times.
        val firstPossible = readings.binarySearchBy(reading.from) { it.t }.let { byTime ->
            var x = if (byTime >= 0) byTime + 1 else -byTime - 1
            while (x < readings.size && readings[x].t <= reading.from) x++
            x
        }
        var lastPossible = firstPossible
        // Readings starting before t overlap the new one and get replaced.
        while (lastPossible < readings.size && readings[lastPossible].from < t) lastPossible++
        val cut = mutableListOf<VoiceReading>()
        if (firstPossible < lastPossible && readings[firstPossible].from < reading.from) {
            // Keep the head of the first overlapped reading, ending where the new one begins.
            cut.add(readings[firstPossible].copy(t = reading.from))
        }
        cut.add(reading)
        if (firstPossible < lastPossible && readings[lastPossible - 1].t > t) {
            // Keep the tail of the last overlapped reading, starting at t.
            cut.add(readings[lastPossible - 1].copy(from = t))
        }
        if (lastPossible > firstPossible) readings.subList(firstPossible, lastPossible).clear()
        // Inserting at firstPossible keeps readings ordered by time.
        readings.addAll(firstPossible, cut)

        // Deviation and hit state at the reading's own time.
        val midi = reading.midi
        val cents = if (idx >= 0 && notes[idx].pitched && midi != null)
            centsDeviation(midi, notes[idx].midi, strict) else null
        // The hit is judged at t itself, not at a slice midpoint, with a 0.5 credit threshold.
        val scoredHit = idx >= 0 && notes[idx].scored && sliceCredit(idx, reading, t) >= 0.5

        val insertAt = pending.binarySearchBy(reading.from) { it.time }.let { s ->
            var x = if (s >= 0) s + 1 else -s - 1
            while (x < pending.size && pending[x].time <= reading.from) x++
            x
        }
        // Points in (from, t] are dropped even when this reading has no pitch, so silence clears
        // stale points.
        while (insertAt < pending.size && pending[insertAt].time <= t) pending.removeAt(insertAt)
        if (midi != null) pending.add(insertAt, PitchPoint(t, midi, scoredHit))
        return PushResult(idx, cents, scoredHit, reading)
    }

    /** The average score of one note, or null when none of it has been heard. */
    fun averageAt(i: Int): Double? =
        if (coverage[i] > 0.0) credit[i] / coverage[i] else null

    /** How many heard notes got at least half credit, and how many were heard. */
    fun countMatched(): Pair<Int, Int> {
        var said = 0
        var total = 0
        for (i in notes.indices) {
            if (coverage[i] <= 0.0) continue
            total += 1
            if (credit[i] / coverage[i] >= 0.5) said += 1
        }
        return said to total
    }

    /**
     * The weighted average over the notes that have been heard so far, and
     * how many notes were heard.
     */
    fun weightedAccuracy(): Pair<Double, Int> {
        var wSum = 0.0
        var sSum = 0.0
        var heard = 0
        for (i in notes.indices) {
            if (coverage[i] <= 0.0) continue
            heard += 1
            // Each note weighs by seconds heard times its scoreWeight.
            wSum += coverage[i] * notes[i].scoreWeight
            sSum += credit[i] * notes[i].scoreWeight
        }
        return (if (wSum > 0.0) sSum / wSum else 0.0) to heard
    }

    private data class Slice(val from: Double, val to: Double, val credit: Double)

    // The names the melody's callers use.
    var foldOctave: Boolean
        get() = strict
        set(value) { strict = value }
    fun setChordal(chordal: Boolean) { strict = chordal }
    @JvmName("applyTolerance")
    fun setTolerance(value: Double) { tolerance = value }
    fun breakPhrase() = reset()
    fun restart() = reset()
    fun addReading(reading: VoiceReading): PushResult = accept(reading)
    fun feed(reading: VoiceReading): PushResult = accept(reading)
    fun accuracyAt(i: Int): Double? = averageAt(i)
    fun noteAccuracy(i: Int): Double? = averageAt(i)
    fun noteResult(i: Int): Double? = averageAt(i)
    /** The pitch points heard, one per reading that had a pitch. */
    fun pitchTrail(): List<PitchPoint> = pending
    val active: Pair<Double, Int> get() = weightedAccuracy()
    val guide: Guide get() = Guide(tracker.score(), tracker.isComplete())
    fun target(): Target = notes.getOrNull(cursor).let { Target(it != null, it?.midi ?: -1) }

    /** The score so far and whether the whole song has been heard. */
    class Guide(val shift: Int, val voiced: Boolean)

    /** The note the melody is at. */
    class Target(val hasNote: Boolean, val midi: Int)
}
