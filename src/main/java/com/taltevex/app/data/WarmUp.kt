package com.taltevex.app.data

/**
 * Plain value describing one warm-up; roughVoice defaults to false.
 */
data class WarmUp(
    val number: Int,
    val name: String,
    val seconds: Int,
    val description: String,
    val roughVoice: Boolean = false,
)

/** The name the warm-up catalogue uses. */
typealias Warmup = WarmUp
