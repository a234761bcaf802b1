/*
 * A data class holding scrollSec, pxPerSec and a PitchRange, with value equality.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.music.PitchRange

data class RollView(
    val scrollSec: Double,
    val pxPerSec: Float,
    val range: PitchRange,
)
