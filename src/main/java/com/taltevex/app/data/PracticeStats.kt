package com.taltevex.app.data

import com.taltevex.app.music.VocalRange

/** Days since epoch for a YYYY-MM-DD string, or null. Day-scale arithmetic only. */
fun parseDay(day: String): Long? {
    val parts = day.split('-')
    if (parts.size != 3) return null
    val y = parts[0].toLongOrNull() ?: return null
    // Day is only checked against 1..31, so an impossible date like 02-31 rolls into the next
    // month.
    val m = parts[1].toIntOrNull()?.takeIf { it in 1..12 } ?: return null
    val d = parts[2].toIntOrNull()?.takeIf { it in 1..31 } ?: return null
    // Civil date to day count (days_from_civil).
    val yy = if (m <= 2) y - 1 else y
    // Floor division for negative years; Kotlin's / truncates toward zero, so subtract 399 first.
    val era = (if (yy >= 0) yy else yy - 399) / 400
    val yoe = yy - era * 400
    // March-based day of year, so leap day falls last; e.g. March 1 gives 0, February 1 gives 337.
    val doy = (153 * (m + (if (m > 2) -3 else 9)) + 2) / 5 + d - 1
    val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
    // 719468 shifts the count so 1970-03-01 lands on day 59 and 1970-01-01 on day 0.
    return era * 146097 + doe - 719468
}

/**
 * Consecutive days with ≥1 take ending today (or yesterday — a streak
 * survives until the day is actually missed).
 */
fun streak(practice: Practice, today: String): Int {
    val todayDays = parseDay(today) ?: return 0
    val days = practice.takes.mapNotNullTo(HashSet()) { parseDay(it.day) }
    // Start from yesterday when today has no take yet, so the streak is not lost before the day
    // ends.
    var day = if (todayDays in days) todayDays else todayDays - 1
    var streak = 0
    while (day in days) {
        streak++
        day -= 1
    }
    return streak
}

/** Seconds sung on the given day, across all songs. */
fun secondsOnDay(practice: Practice, today: String): Double =
    practice.takes.sumOf { if (it.day == today) it.seconds else 0.0 }

/** The last 7 days ending today, oldest first, as "took ≥1 sing" flags. */
fun weekActivity(practice: Practice, today: String): List<Boolean> {
    val todayDays = parseDay(today) ?: return List(7) { false }
    val days = practice.takes.mapNotNullTo(HashSet()) { parseDay(it.day) }
    return (6 downTo 0).map { (todayDays - it) in days }
}

/**
 * Accuracy of the last [count] scored takes for a song, in stored order.
 */
fun recentAccuracies(practice: Practice, songId: String, count: Int = 12): List<Double> =
    practice.takes
        .filter { it.songId == songId }
        .mapNotNull { it.accuracy }
        .takeLast(count)

/**
 * Range growth since the first reading, or null when there is no
 * positive growth yet.
 */
fun rangeGrowth(practice: Practice): Pair<Int, String>? {
    val first = practice.ranges.firstOrNull() ?: return null
    val last = practice.ranges.last()
    val widthGain = (last.highest - last.lowest) - (first.highest - first.lowest)
    // A single reading compares with itself, so at least two are needed to report growth.
    return if (practice.ranges.size >= 2 && widthGain > 0) widthGain to first.day else null
}

/**
 * A null user id looks up the "~guest" key.
 */
fun Map<String, VocalRange>.vocalRangeFor(userId: String?): VocalRange? = this[userId ?: "~guest"]
