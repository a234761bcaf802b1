/*
 * Orders notes by ascending start value, using compareValues.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note

class NoteStartOrder : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = compareValues(a.start, b.start)
}
