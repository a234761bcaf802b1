/*
 * Serializable media choice of optional cover, background and video names plus a video gap,
 * defaulting to null and zero.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class KaraokeMediaSelection(
    val cover: String? = null,
    val background: String? = null,
    val video: String? = null,
    val videoGap: Double = 0.0,
) {
    /**
     * An unknown role returns null, just like a role that is left unset.
     */
    fun name(role: String): String? = when (role) {
        "cover" -> cover
        "background" -> background
        "video" -> video
        else -> null
    }
}
