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
