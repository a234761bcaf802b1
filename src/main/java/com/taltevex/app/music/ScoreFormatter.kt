/*
 * Builds the rating label and the summary text for a score out of 10,000.
 */
package com.taltevex.app.music

/**
 * Thresholds are checked from the highest down, so 9,010 gives Outstanding and 9,009 gives
 * Superstar.
 */
fun ratingLabel(score: Int): String = when {
    score >= 9_010 -> "Outstanding"
    score >= 8_510 -> "Superstar"
    score >= 7_510 -> "Lead singer"
    score >= 6_010 -> "Rising star"
    score >= 5_010 -> "Hopeful"
    score >= 4_010 -> "Developing"
    score >= 2_010 -> "Beginner"
    else -> "Keep practising"
}

fun scoreSummary(score: Int, isRecording: Boolean, isComplete: Boolean, recording: String?): String {
    val state = if (recording != null) "Recording: $recording." else "Current performance."
    // Not recording is checked first, so the rating appears only when recording is on and the
    // performance is complete.
    val status = when {
        !isRecording -> "Turn on Record and play to earn points."
        isComplete -> "Rating: ${ratingLabel(score)}."
        else -> "In progress — final rating after the last note."
    }
    return "Score: $score / 10,000. $state $status 9,000 note points + 1,000 phrase bonus. Skipped notes earn no points. Levels: 6,010 Rising star; 7,510 Lead singer; 8,510 Superstar; 9,010 Outstanding."
}
