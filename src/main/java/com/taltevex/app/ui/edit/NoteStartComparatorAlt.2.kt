/*
 * Compares notes by start in ascending order. Equal starts give 0, so neither note ranks first.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note
import kotlin.comparisons.compareValues

class NoteStartComparatorAlt : Comparator<Note> {
    override fun compare(note: Note, target: Note): Int {
        return compareValues(note.start, target.start)
    }
}
