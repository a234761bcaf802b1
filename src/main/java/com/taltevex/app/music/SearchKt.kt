package com.taltevex.app.music

/** First index in the (time-sorted) list whose time is >= [target]. */
fun lowerBound(list: List<PitchPoint>, target: Double): Int {
    var lo = 0
    var hi = list.size
    while (lo < hi) {
        // Unsigned shift halves the sum correctly even if lo + hi overflows Int.
        val mid: Int = (lo + hi) ushr 1
        if (list[mid].time < target) lo = mid + 1 else hi = mid
    }
    // Returns list.size when every time is below target, or the list is empty.
    return lo
}
