/*
 * Orders notes by ascending start, with equal starts comparing as zero.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note

class NoteStartComparator : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = compareValues(a.start, b.start)
}
