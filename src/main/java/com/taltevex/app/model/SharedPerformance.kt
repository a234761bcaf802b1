package com.taltevex.app.model

import kotlinx.serialization.Serializable

/**
 * A shared performance score, together with who sang it and when it was shared.
 */
@Serializable
data class SharedPerformance(
    val id: String,
    val voiceId: String,
    val own: Boolean = false,
    val name: String,
    val singer: String,
    val tempo: Double = 1.0,
    val transpose: Int = 0,
    val score: PerformanceScore,
    val sharedAt: String = "",
    val part: String = "",
)
