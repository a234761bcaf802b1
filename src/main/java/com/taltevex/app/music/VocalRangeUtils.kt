package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.round

fun formatRange(range: VocalRange): String =
    noteName(range.lowest) + " \u2013 " + noteName(range.highest)

/**
 * Semitone shift that minimises how far pitched notes fall outside the comfort bounds,
 * weighted by note duration.
 */
fun findBestShift(notes: List<Note>, vocalRange: VocalRange, maxShift: Int = 12): Int {
    val pitchedNotes = notes.filter { it.pitched }
    if (pitchedNotes.isEmpty()) return 0
    // Comfort bounds are compared against MIDI note numbers.
    val (lo, hi) = getComfortBounds(vocalRange)

    fun rangeCost(shift: Int): Double {
        var cost = 0.0
        for (note in pitchedNotes) {
            val midi = note.midi + shift
            val outside = when {
                midi < lo -> lo - midi
                midi > hi -> midi - hi
                else -> 0
            }
            cost += outside * note.duration
        }
        return cost
    }

    var bestShift = 0
    var bestCost = rangeCost(0)
    for (step in 1..maxShift) {
        // Smaller shifts are tried first and a later shift must be strictly cheaper, so ties keep
        // the smallest shift, and -n beats +n.
        for (shift in listOf(-step, step)) {
            val cost = rangeCost(shift)
            if (cost < bestCost - 1e-9) {
                bestCost = cost
                bestShift = shift
            }
        }
    }
    return bestShift
}

/** Comfort bounds: the range inset by one semitone on each side when it spans at least 6 semitones. */
fun getComfortBounds(range: VocalRange): Pair<Int, Int> {
    // Ranges under 6 semitones are not narrowed, so a short range is not squeezed further.
    val inset = if (range.highest - range.lowest >= 6) 1 else 0
    val lo = range.lowest + inset
    val hi = range.highest - inset
    return lo to hi
}

internal fun median(values: Collection<Double>): Double {
    val sorted = values.sorted()
    // For even sizes this takes the upper middle value; an empty collection throws.
    return sorted[sorted.size / 2]
}

/** Build a VocalRange around the median from two estimates; null if it spans fewer than 5 semitones. */
fun rangeFrom(median: Double, lo: PitchEstimate, hi: PitchEstimate): VocalRange? {
    // Missing estimates fall back to the rounded median, which is always inside the range.
    val center = round(median).toInt()
    var low = center
    low = minOf(low, lo.minPitch ?: center)
    low = minOf(low, hi.minPitch ?: center)
    var high = center
    high = maxOf(high, lo.maxPitch ?: center)
    high = maxOf(high, hi.maxPitch ?: center)
    val range = VocalRange(low, high)
    return if (high - low >= 5) range else null
}

fun classifyFit(vocalRange: VocalRange, songLowest: Int?, songHighest: Int?): KeyMatch? {
    if (songLowest == null || songHighest == null) return null
    val (lo, hi) = getComfortBounds(vocalRange)
    return when {
        songLowest >= lo && songHighest <= hi -> KeyMatch.Fits
        // The song's span fits the bounds' width, so some transposition would fit it.
        songHighest - songLowest <= hi - lo -> KeyMatch.FitsInAnotherKey
        else -> null
    }
}
