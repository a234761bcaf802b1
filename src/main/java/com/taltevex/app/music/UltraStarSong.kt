/*
 * Holds a parsed UltraStar song as one value with read-only properties: text fields, nullable
 * tempos, notes, workspaces, document, warnings, tags and pitch shifts keyed by Int.
 */
package com.taltevex.app.music

import com.taltevex.app.model.Note
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.model.UltraStarDocument

data class UltraStarSong(
    val title: String,
    val artist: String,
    val bpm: Double?,
    val notes: List<Note>,
    val workspaces: List<NoteWorkspace>,
    val document: UltraStarDocument,
    val warnings: List<String>,
    val tags: Map<String, String>,
    val gridBpm: Double?,
    val pitchShifts: Map<Int, Long>
)
