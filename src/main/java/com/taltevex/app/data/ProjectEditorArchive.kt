/*
 * Serializable editor state where every field has a default, so absent keys decode to empty lists
 * or 0.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectEditorArchive(
    val voices: List<EditorVoice> = emptyList(),
    val history: List<HistoryEntry> = emptyList(),
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L
)
