package com.taltevex.app.model

// Keeps workspaces with a valid, unique id (at most 32), trims their names and
// sorts their notes by start. An empty result becomes a single workspace that
// holds the fallback notes.
internal fun normalizeWorkspaces(workspaces: List<NoteWorkspace>, fallbackNotes: List<Note>): List<NoteWorkspace> {
    // Ids must be 1 to 80 letters, digits, underscores or hyphens; the first workspace with a
    // given id wins.
    val valid = workspaces.filter { it.id.matches(Regex("[A-Za-z0-9_-]{1,80}")) }.distinctBy { it.id }.take(32)
        .map { workspace ->
            workspace.copy(
                name = workspace.name.trim().take(80).ifEmpty { "Vocal" },
                notes = workspace.notes.sortedWith(compareBy { it.start })
            )
        }
    // Fallback notes are sorted by start, the same as notes of kept workspaces.
    return valid.ifEmpty { listOf(NoteWorkspace("main", "Vocal 1", fallbackNotes.sortedWith(compareBy { it.start }))) }
}

fun Song.toSongTiming() = SongTiming(bpm, gridOffset ?: 0.0, beats, beatsPerBar ?: 4)

fun attributionLabel(handle: String?, displayName: String?): String {
    // A null handle wins even when a display name is given.
    if (handle == null) return "Added by a former member"
    val name = displayName?.trim().orEmpty()
    // The name is dropped when it only repeats the handle, ignoring case.
    return if (name.isBlank() || name.equals(handle, ignoreCase = true)) {
        "Added by @$handle"
    } else {
        "Added by $name (@$handle)"
    }
}
