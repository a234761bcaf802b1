/*
 * Orders notes by their start value, ascending, for sorting.
 */
package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.comparisons.compareValues

class NoteStartComparator : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = compareValues(a.start, b.start)
}
