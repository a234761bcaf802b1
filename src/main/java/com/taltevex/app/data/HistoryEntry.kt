/*
 * Serializable history record with a Long timestamp, text, kind defaulting to "edit", and an
 * optional model.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class HistoryEntry(
    val at: Long,
    val text: String,
    val kind: String = "edit",
    val model: String? = null,
)
