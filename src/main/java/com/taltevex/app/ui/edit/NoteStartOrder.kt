/*
 * Orders notes by ascending start, and equal starts compare as zero.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note

class NoteStartOrder : Comparator<Note> {
    override fun compare(a: Note, b: Note): Int = a.start.compareTo(b.start)
}
