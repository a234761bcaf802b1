/*
 * Serializable track record; only id, name and url must be supplied, and every other field falls
 * back to its default.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class VoiceTrack(
    val id: String,
    val name: String,
    val visible: Boolean = true,
    val url: String,
    val createdAt: String = "",
    val updatedAt: String = "",
    val sharing: PerformanceLink? = null,
    val readOnly: Boolean = false,
)
