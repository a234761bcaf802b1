package com.taltevex.app.ui.sing

import com.taltevex.app.music.PitchRange

// Number of notes in the range, both ends included.
val PitchRange.noteCount: Int
    get() = max - min + 1
