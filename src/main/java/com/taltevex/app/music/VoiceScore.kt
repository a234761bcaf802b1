/*
 * Immutable value holding accuracy, hit and total counts, points and a completion flag.
 */
package com.taltevex.app.music

data class VoiceScore(
    val accuracy: Double,
    val hit: Int,
    val total: Int,
    val points: Int,
    val completed: Boolean,
)
