/*
 * Maps a 0–1 level linearly to −65…−15 dB and back, and to a gain from 0.6 to 0.97; scoreWeight
 * uses the same breakpoints in reverse.
 */
package com.taltevex.app.music

fun levelToDb(v: Float): Float = -65f + v.coerceIn(0f, 1f) * 50f

fun dbToLevel(db: Float): Float = ((db - -65f) / 50f).coerceIn(0f, 1f)

fun levelToGain(v: Float): Float {
    val x = v.coerceIn(0f, 1f)
    // Two linear pieces: 0→0.6, 0.4→0.9, 1→0.97; e.g. 0.2 gives 0.75.
    return if (x <= 0.4f) 0.6f + (x / 0.4f) * 0.29999995f else 0.9f + ((x - 0.4f) / 0.6f) * 0.07000005f
}

fun scoreWeight(score: Float): Float {
    if (score <= 0.6f) return 0f
    if (score <= 0.9f) return ((score - 0.6f) / 0.29999995f) * 0.4f
    if (score < 0.97f) return 0.4f + ((score - 0.9f) / 0.07000005f) * 0.6f
    return 1f
}

fun combinedScore(v: Float, score: Float): Float = minOf(v.coerceIn(0f, 1f), scoreWeight(score))
