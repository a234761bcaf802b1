/*
 * Same lookup as NoteAccuracyProbe: one melody's accuracy by note index, with nulls passed
 * through.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.music.Melody

/** Bound reference to [Melody.noteAccuracy]. */
internal class NoteAccuracyRef(private val audio: Melody) : (Int) -> Double? {
    override fun invoke(i: Int): Double? = audio.noteAccuracy(i)
}
