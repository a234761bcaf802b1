package com.taltevex.app.ui.sing

import com.taltevex.app.model.Note

/** Orders notes by their start time. */
class NoteStartComparator : Comparator<Note> {
    /**
     * Equal start times compare as zero, so a stable sort keeps their input order.
     */
    override fun compare(a: Note, b: Note) = compareValues(a.start, b.start)
}
