package com.taltevex.app.music

class TimingToken(
    val text: String,
    val startIndex: Int?,
    val confidence: Double?,
    val endIndex: Int?,
    val leftMatch: SungWord?,
    val rightMatch: SungWord?,
    val joined: Boolean,
    val source: LineAlignment?,
) {
    /**
     * Only joined tokens with both indices can be out of order, when start comes after end.
     */
    val isOutOfOrder: Boolean
        get() = joined && startIndex != null && endIndex != null && startIndex > endIndex

    val isEndMissing: Boolean get() = endIndex == null

    /**
     * Positive when startIndex exceeds endIndex; null unless joined with both indices present.
     */
    val indexGap: Int?
        get() = if (joined && startIndex != null && endIndex != null) startIndex - endIndex
        else null
}

/** The results screen summary: the song, its score, the best and worst sung words and the pitch line. */
typealias PerformanceSummary = TimingToken
