/*
 * Orders notes by their start value, smallest first.
 */
package com.taltevex.app.data

import com.taltevex.app.model.Note

private class NoteStartComparator : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = compareValues(a.start, b.start)
}
