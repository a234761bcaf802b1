package com.taltevex.app.music

/** The score texts under the object form the sing screen's score chip calls. */
object ScoreFormatter {
    /** The summary of [points]: with accuracy known the singing counts, [sourceLabel] names a recording. */
    fun scoreSummary(points: Int, hasAccuracy: Boolean, completed: Boolean, sourceLabel: String?): String =
        com.taltevex.app.music.scoreSummary(points, hasAccuracy, completed, sourceLabel)
}
