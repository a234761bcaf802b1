/*
 * Aligns notes to durations, keeps those inside the lane, and shortens any that run past the lane
 * end.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note
import com.taltevex.app.music.NoteRefiner
import kotlin.math.max

internal class TrimmedNotes(
    private val refiner: NoteRefiner,
    private val notes: List<Note>,
    private val durations: List<Double>,
    private val lane: LaneRange?,
) {
    suspend fun compute(): List<Note> {
        return refiner.alignNotes(notes, durations)
            .filter { EditorViewModel.inLane(lane, it) }
            .map { note ->
                // Notes running past the lane end are shortened to stop there.
                if (lane != null && note.end > lane.end) {
                    note.copy(duration = max(0.03, lane.end - note.start))
                } else {
                    note
                }
            }
    }
}
