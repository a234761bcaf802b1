/*
 * Sorts notes by start so earlier-starting notes come first.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note
import java.util.Comparator

class NoteStartComparatorAlt<T> : Comparator<Note> {
    override fun compare(a: Note, b: Note) = compareValues(a.start, b.start)
}
