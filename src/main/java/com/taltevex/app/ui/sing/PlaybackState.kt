package com.taltevex.app.ui.sing

/**
 * A snapshot of the playback time and scroll, the active index, and the sung pitch
 * with whether it hit.
 */
class PlaybackState(
    val time: Double,
    val scroll: Double,
    val activeIdx: Int,
    val sungMidi: Double?,
    val sungHit: Boolean,
    val revision: Long,
)
