/*
 * Adapts a note callback into the editor model's seek-to-note call.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note

internal class SeekToNoteRef(private val model: EditorViewModel) : (Note) -> Unit {
    override operator fun invoke(note: Note) {
        model.seekToNote(note)
    }
}
