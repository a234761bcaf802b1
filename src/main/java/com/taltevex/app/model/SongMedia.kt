/*
 * Serializable optional cover, background and video references plus a gap; missing fields decode
 * to null or zero.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class SongMedia(
    val cover: String? = null,
    val background: String? = null,
    val video: String? = null,
    val videoGap: Double = 0.0
)
