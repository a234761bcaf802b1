package com.taltevex.app.music

import com.taltevex.app.model.Note

/** Snaps [x] to the nearest of [steps] grid points per unit of this transform. */
fun DoubleTransform.quantize(x: Double, steps: Int): Double = quantizeRound(this, x, steps)

/** The note helpers of NoteUtils.kt under the object name their callers use. */
object NoteUtils {
    fun shiftNotes(notes: List<Note>, selection: Set<Int>, bpm: Double): List<Note> =
        com.taltevex.app.music.shiftNotes(notes, selection, bpm)

    internal fun alignSyllables(notes: List<Note>, selectedIndices: Set<Int>, lyrics: String): Pair<List<Note>, Int>? =
        com.taltevex.app.music.alignSyllables(notes, selectedIndices, lyrics)

}
