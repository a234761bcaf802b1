/*
 * Orders notes ascending by start value, earliest start first.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note
import java.util.Comparator

class NoteStartComparator<T> : Comparator<Note> {
    override fun compare(a: Note, b: Note) = compareValues(a.start, b.start)
}
