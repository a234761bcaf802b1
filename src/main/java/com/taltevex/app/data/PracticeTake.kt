/*
 * Describes one serializable practice take of a song, whose scoring fields are optional.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

/**
 * Absent points, accuracy or warmUp decode as null, null and false.
 */
@Serializable
data class PracticeTake(
    val day: String,
    val at: Long,
    val songId: String,
    val title: String,
    val seconds: Double,
    val points: Int? = null,
    val accuracy: Double? = null,
    val warmUp: Boolean = false,
)
