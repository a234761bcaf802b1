/*
 * Sorts the provided notes with NoteStartOrderAlt, then aligns words to them using the heard lines
 * and label.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note
import com.taltevex.app.music.HeardLine
import com.taltevex.app.music.alignWordsToNotes

internal class SortedNotes(
    private val notesProvider: () -> List<Note>,
    private val heardLines: List<HeardLine>,
    private val label: String,
) {
    suspend fun compute(): List<Note> {
        val sung = notesProvider().sortedWith(NoteStartOrderAlt())
        return alignWordsToNotes(sung, heardLines, label)
    }
}
