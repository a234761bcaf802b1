/*
 * Returns the refiner's alignment of the notes currently held in the shared AtomicReference, which
 * must be non-null when invoked or !! throws.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note
import com.taltevex.app.music.NoteRefiner
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

class NoteFilterAction(private val refiner: NoteRefiner, private val notes: AtomicReference<List<Note>?>) : suspend (CoroutineScope) -> List<Note> {
    override suspend fun invoke(scope: CoroutineScope): List<Note> {
        return refiner.alignNotes(notes.get()!!)
    }
}
