package com.taltevex.app.ui.sing

import com.taltevex.app.music.PitchRange

/** The rows of a pitch window, as RangeCalculator counts them. */
object NoteCounter {
    fun noteCount(range: PitchRange): Int = range.noteCount
}
