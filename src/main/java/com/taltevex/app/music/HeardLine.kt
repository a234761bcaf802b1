package com.taltevex.app.music

import kotlinx.serialization.Serializable

/** A detected line of words with its timing. */
@Serializable
data class HeardLine(
    val t0: Double,
    val t1: Double,
    val words: List<HeardWord>,
    val language: String? = null,
)
