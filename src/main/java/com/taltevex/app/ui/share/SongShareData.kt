package com.taltevex.app.ui.share

import androidx.compose.ui.text.TextLayoutResult
import com.taltevex.app.model.Note
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PitchPoint
import kotlin.math.roundToInt

/** Song data for one time range. */
class SongShareData(
    val title: String,
    val artist: String?,
    val notes: List<Note>,
    val phrases: List<Phrase>,
    val trail: List<PitchPoint>,
    val accuracy: List<Double?>,
    val from: Double,
    val to: Double,
    /** Time-sorted (time, value) points searched by [indexAt]. */
    private val points: List<Pair<Double, Int>> = emptyList(),
    val trailShift: Int = 0,
    val marksVoice: Boolean = false,
    val ignoreOctave: Boolean = true
) {
    /** Visible pitch window: bounds of the range plus a margin (12 pitches minimum). */
    val lowPitch: Int
    val highPitch: Int

    init {
        val pitched = notes.filter { it.pitched }
        val inRange = pitched.filter { it.start + it.duration > from && it.start < to }
        // Fall back to all pitched notes so a range with no sounding notes still gets a window
        // centred on the song.
        val source = inRange.ifEmpty { pitched }
        // With no pitched notes the window falls back to 58..74 before widening.
        val min = (source.minOfOrNull { it.midi } ?: 60) - 2
        val max = (source.maxOfOrNull { it.midi } ?: 72) + 2
        var lo = min
        var hi = max
        // Widen both ends by one until the window spans at least 12 pitches.
        while (hi - lo < 12) {
            lo--
            hi++
        }
        lowPitch = lo
        highPitch = hi

    }

    /** Cached time pairs by key. */
    val ranges = HashMap<Long, Pair<Double, Double>>()

    /** Cached timelines by key; dropped with their key in [touch]. */
    val rows = HashMap<Long, TimeWarpCurve>()

    /** Cached entries by key; cleared per slot in [touch]. */
    val combs = HashMap<Long, TextLayoutResult?>()

    /** Cached values by key; cleared per slot in [touch]. */
    val parts = HashMap<Long, Double>()

    /** Recently used keys, oldest first. */
    private val recentKeys = LinkedHashSet<Long>()

    /** Marks [key] as recently used and evicts the oldest keys beyond three. */
    fun touch(key: Long) {
        // A key already present only moves to the newest end; nothing is evicted.
        if (recentKeys.remove(key)) {
            recentKeys.add(key)
            return
        }
        recentKeys.add(key)
        // At most three keys stay; e.g. touching 1, 2, 3, 4 evicts 1 and its row.
        while (recentKeys.size > 3) {
            val oldest = recentKeys.first()
            recentKeys.remove(oldest)
            rows.remove(oldest)
            // Keys with the same remainder modulo 100000 share a slot; once no remaining key
            // is in the evicted key's slot, that slot's cached entries go too.
            val position = oldest % 100000
            // Checked per map because the slot may hold entries in one map and not the other.
            if (recentKeys.none { it % 100000 == position }) combs.keys.removeAll { it % 100000 == position }
            if (recentKeys.none { it % 100000 == position }) parts.keys.removeAll { it % 100000 == position }
        }
    }

    /** Copy with another time range, keeping the precomputed points. */
    fun withRange(from: Double, to: Double): SongShareData = SongShareData(
        title, artist, notes, phrases, trail, accuracy, from, to, points, trailShift, marksVoice,
        ignoreOctave
    )

    /** Second value of the last point at or before [t]; 0 before the first point, null without points. */
    fun indexAt(t: Double): Int? {
        if (points.isEmpty()) return null
        var lo = 0
        var hi = points.size
        while (lo < hi) {
            val mid = (lo + hi) / 2
            // Upper-bound search: ends with lo at the first point later than t, so equal times
            // pick the last of them.
            if (points[mid].first <= t) lo = mid + 1 else hi = mid
        }
        // A time before every point yields 0, not the first point's value.
        return if (lo == 0) 0 else points[lo - 1].second
    }

    /** Accuracy percent on the scored notes of the range ended by [t]; null if the range has no scored notes. */
    fun accuracyPercent(t: Double): Int? {
        var sum = 0.0
        var count = 0
        notes.forEachIndexed { i, note ->
            if (note.start < from || note.start >= to) return@forEachIndexed
            if (!note.scored) return@forEachIndexed
            count++
            if (minOf(note.start + note.duration, to) <= t) sum += accuracy.getOrNull(i) ?: 0.0
        }
        // E.g. four scored notes, two finished at 0.9 and 0.7: 1.6 / 4 * 100 gives 40.
        return if (count == 0) null else (sum / count * 100).roundToInt()
    }
}
