package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.taltevex.app.model.Note
import com.taltevex.app.music.DoubleTransform
import com.taltevex.app.music.quantize
import com.taltevex.app.music.roundSteps
import kotlin.math.ceil

/** Keeps copied notes' rhythm relative to the music grid while pasting at any position. */
object NoteSnapper {
    /**
     * Observable so that UI showing the copied notes refreshes when they change.
     */
    private val notesState: MutableState<List<Note>> = mutableStateOf(emptyList<Note>())
    private var offsetQuarterX = 0.0

    var notes: List<Note>
        get() = notesState.value
        private set(value) {
            notesState.value = value
        }

    // Snaps x to the grid of the transform, or gives null when there is no transform.
    private fun snapToDivision(zoom: DoubleTransform?, x: Double, gridDivision: Float): Double? {
        return zoom?.let { it.quantize(x, roundSteps(it.mapDerivative(x) * gridDivision)) }
    }

    fun alignNotes(
        history: NoteEditHistory,
        zoom: DoubleTransform?,
        gridDivision: Float,
    ): Int {
        val noteList = history.getSelectedNotes()
        // With no selection the earlier copy and offset are kept.
        if (noteList.isEmpty()) return 0
        val start = noteList.first().start
        notes = noteList
        // Offset of the first note from its grid line; 0.0 without a transform.
        offsetQuarterX = snapToDivision(zoom, start, gridDivision)?.let { start - it } ?: 0.0
        return noteList.size
    }

    // Snaps x relative to the stored offset of the copied notes; x itself when there is no transform.
    private fun snapShifted(x: Double, zoom: DoubleTransform?, gridDivision: Float): Double {
        // Clamped at zero so a paste before the offset never snaps to a negative position.
        val snapped = snapToDivision(zoom, (x - offsetQuarterX).coerceAtLeast(0.0), gridDivision)
        return if (snapped != null) snapped + offsetQuarterX else x
    }

    fun snapToGrid(
        history: NoteEditHistory,
        timeSeconds: Double,
        zoom: DoubleTransform?,
        gridDivision: Float,
        xNoteMin: Double = 0.0,
        xNoteMax: Double = Double.MAX_VALUE,
    ): Double? {
        // A null result from pasting is passed straight on as null.
        val continuousTime = history.pasteNotes(
            plainNotes = notes,
            timeQuarterX = snapShifted(timeSeconds, zoom, gridDivision),
            yMin = xNoteMin,
            yMax = xNoteMax,
        ) ?: return null
        if (zoom == null) return continuousTime

        // Grid steps per unit at this spot, so the grid density follows the transform.
        val div = roundSteps(zoom.mapDerivative(continuousTime) * gridDivision)
        // Rounds up to the next grid line; the 1e-6 keeps a value already on a line from moving a
        // step.
        var total = ceil(zoom.mapValue(continuousTime) * div - 1e-6) / div
        // Up to four extra steps forward until the shifted snap lands no earlier than the pasted
        // time.
        repeat(4) {
            if (snapShifted(zoom.mapInverse(total), zoom, gridDivision) < continuousTime - 1e-6) {
                total += 1.0 / div
            }
        }
        return zoom.mapInverse(total)
    }
}
