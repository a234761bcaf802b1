/*
 * Serializable text with encoding defaulting to UTF-8 and optional originalBytes.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class UltraStarDocument(
    val text: String,
    val encoding: String = "UTF-8",
    val originalBytes: String? = null,
)
