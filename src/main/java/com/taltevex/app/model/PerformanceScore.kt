/*
 * Serializable score record with points, accuracy, hit and total, each defaulting to zero when
 * omitted.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceScore(
    val points: Int = 0,
    val accuracy: Double = 0.0,
    val hit: Int = 0,
    val total: Int = 0,
)
