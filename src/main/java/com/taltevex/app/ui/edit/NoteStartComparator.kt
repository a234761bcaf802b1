/*
 * Orders notes by ascending start only, so notes that start together compare as equal.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note

class NoteStartComparator : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = a.start.compareTo(b.start)
}
