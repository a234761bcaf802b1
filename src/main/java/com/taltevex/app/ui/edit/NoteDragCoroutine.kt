/*
 * Turns one pointer press in the note editor into an edit: it first works out what the press
 * landed on, then tracks that pointer until release, then finishes any tap-only action.
 * Classification at press time fixes a DragMode plus some per-press state (target note, pressed
 * key, a pending deselect, an editor to open on tap). The loop then recomputes each edit from the
 * notes and selection captured at press time. Double-tap detection shares the last press time and
 * position through the two AtomicReferences, so successive presses on the same instance compare
 * against each other.
 */
package com.taltevex.app.ui.edit

import androidx.compose.ui.input.pointer.isAltPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.unit.IntSize
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.taltevex.app.model.Note
import com.taltevex.app.music.DoubleTransform
import com.taltevex.app.music.NoteUtils
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt

/** Handles one press in the note editor: hit-tests the press, then follows the pointer until release
 *  and applies the matching edit (range handles, keyboard preview, seeking, moving or resizing notes,
 *  or a marquee selection). */
internal class NoteDragCoroutine(
    private val lastTime: AtomicReference<Long?>,
    private val lastOffset: AtomicReference<Offset?>,
    private val scale: Float,
    private val rowTop: Float,
    private val rowBottom: Float,
    private val leftBound: Float,
    private val editorSource: State<EditorHost>,
    private val handleSource: State<List<PianoRollHandle>>,
    private val rollState: MutableState<IntSize>,
    private val noteIndexSource: State<List<Int>>,
    private val host: EditorHost,
    private val marqueeState: MutableState<Rect?>,
) : suspend AwaitPointerEventScope.() -> Unit {

    /**
     * Runs the whole gesture for a single pointer. Everything reads the down event first, and
     * nothing is applied to the notes until the pointer has moved past the slop or been released.
     */
    override suspend fun invoke(scope: AwaitPointerEventScope) {
        with(scope) {
            val down = awaitFirstDown()
            val start = down.position
            // Modifiers are read once from the down event. Shift extends the selection, and Alt
            // skips the range, annotation and roll branches so the press seeks instead.
            val extendSelection = currentEvent.keyboardModifiers.isShiftPressed
            val forceSeek = currentEvent.keyboardModifiers.isAltPressed
            // A press within 400 ms and 6 dp of the previous one counts as a double tap.
            val dbl = down.uptimeMillis - (lastTime.get() ?: 0L) < 400L &&
                (start - (lastOffset.get() ?: Offset.Zero)).getDistance() < 6f * scale
            val ed = currentEditor(editorSource)
            val rangeHit = handleAt(handleSource, rollState, scale, start.y)
            // Note hits are only looked up inside the band between rowTop and rowBottom and right
            // of leftBound, so presses elsewhere never reach findNoteIndexAt.
            val note = if (start.y in rowTop..rowBottom) {
                if (start.x >= leftBound) {
                    findNoteIndexAt(noteIndexSource, scale, editorSource, leftBound, host, start.x)
                } else null
            } else null
            var drag: DragMode
            var keyboardFrom = -1
            var targetNote = -1
            var openOnTap: EditMode? = null
            // A modified press on an already-selected note stays ambiguous until tap vs drag is known:
            // a tap drops that note from the selection, a drag moves the whole selection.
            var pendingDeselect = false
            // Branches are tried in order and the first match wins. A range handle in the left
            // gutter is only hovered, and a note in the band is selected and arms the lyrics
            // editor. Annotations take priority over a range drag, and a locked editor skips the
            // range drag.
            when {
                rangeHit != null && start.x < leftBound -> {
                    drag = DragMode.None
                    ed.editor().hover(rangeHit.id)
                }
                note != null -> {
                    drag = DragMode.None
                    ed.setSelectedIds(setOf(note))
                    openOnTap = EditMode.Lyrics
                    targetNote = note
                }
                rangeHit != null && !forceSeek && annotationAt(
                    host, scale, handleSource, rollState, leftBound, start.x, start.y
                ) != null -> drag = annotationAt(
                    host, scale, handleSource, rollState, leftBound, start.x, start.y
                )!!
                rangeHit != null && !forceSeek && !ed.isLocked() -> {
                    drag = DragMode.Range
                }
                // A press at or below rowBottom that hit no range handle and has no Alt falls into
                // the roll. Left of leftBound it is the keyboard, otherwise the note area.
                !(start.y < rowBottom) && rangeHit == null && !forceSeek -> {
                    if (start.x < leftBound) {
                        drag = DragMode.Keys
                        // The row's pitch is clamped to the viewport's pitch range. With a range
                        // of 21..108, a row reading 110 presses key 108.
                        keyboardFrom = findRollItemAt(
                            host, rollState, handleSource, scale, rowBottom, start.y
                        ).coerceIn(ed.viewport().pitchRange.low, ed.viewport().pitchRange.high)
                        ed.editor().setKeyPressed(keyboardFrom, true)
                    } else {
                        val hit = findNoteIndexHit(
                            host, scale, editorSource, rollState, handleSource, rowBottom, leftBound, start.x, start.y
                        )
                        if (hit != null) {
                            targetNote = hit.first
                            drag = hit.second
                            // A double tap on a note selects only that note and defers opening the
                            // note editor until release, so a drag still moves it.
                            if (dbl) {
                                ed.setSelectedIds(setOf(targetNote))
                                openOnTap = EditMode.Note
                            } else if (extendSelection && targetNote in ed.selectedIds()) {
                                pendingDeselect = true
                            } else if (extendSelection) {
                                ed.setSelectedIds(ed.selectedIds() + targetNote)
                            } else if (targetNote !in ed.selectedIds()) {
                                ed.setSelectedIds(setOf(targetNote))
                            }
                        } else if (!extendSelection && notePairAt(
                                host, rollState, handleSource, scale, rowBottom, editorSource, leftBound, start.x, start.y
                            ) != null
                        ) {
                            val (first, second) = notePairAt(
                                host, rollState, handleSource, scale, rowBottom, editorSource, leftBound, start.x, start.y
                            )!!
                            ed.moveNotes(first, second)
                            drag = DragMode.None
                        } else if (dbl) {
                            // A double tap on empty roll adds a note at the time snapped down to
                            // the grid, one grid length long, at the pitch of the pressed row.
                            val time = transformX(host, leftBound, scale, start.x).coerceAtLeast(0.0)
                            val grid = ed.editor().transform()
                            val snapped = if (grid != null) {
                                NoteUtils.snapDown(grid, time, gridStep(host, grid, time))
                            } else time
                            ed.addNote(
                                snapped,
                                gridLength(host, time),
                                findRollItemAt(host, rollState, handleSource, scale, rowBottom, start.y)
                            )
                            drag = DragMode.None
                        } else {
                            drag = DragMode.Marquee
                            // A plain press on empty roll also moves the playhead; with Shift it
                            // only starts a marquee that adds to the selection.
                            if (!extendSelection) ed.seek(transformX(host, leftBound, scale, start.x).coerceAtLeast(0.0))
                        }
                    }
                }
                else -> {
                    drag = DragMode.Seek
                    ed.seek(transformX(host, leftBound, scale, start.x).coerceAtLeast(0.0))
                }
            }
            // Stored after classification so the next press compares its time and position against
            // this one.
            lastTime.set(down.uptimeMillis)
            lastOffset.set(start)
            down.consume()
            // Snapshots taken at the press. Every move event rebuilds the edit from these rather
            // than from the last event, so dt and the marquee are always measured from the
            // original press.
            val baseNotes = ed.notes()
            val baseIds = ed.selectedIds()
            // The prior selection is only kept when Shift was held, so a marquee either extends it
            // or replaces it.
            val baseSelection = if (extendSelection) ed.selectedIds() else emptySet()
            var editStarted = false
            var moved = false
            // Ends when the tracked pointer leaves the event or is released; the cleanup after the
            // loop runs either way.
            while (true) {
                val pointer = awaitPointerEvent()
                val change = pointer.changes.firstOrNull {
                    it.id == down.id
                } ?: break
                if (!change.pressed) break
                val pos = change.position
                // The drag only starts once the pointer has left a 4 dp slop around the press.
                if (!moved && (pos - start).getDistance() < 4f * scale) continue
                moved = true
                change.consume()
                // Snapping is read per event, so holding Shift mid-drag turns it off for that move
                // only.
                val snapDisabled = pointer.keyboardModifiers.isShiftPressed
                when (drag) {
                    DragMode.Move, DragMode.ResizeRight, DragMode.ResizeLeft -> {
                        // The note-edit bracket opens on the first real movement and is closed
                        // once after the loop, so a plain tap never opens one.
                        if (!editStarted) {
                            ed.beginNoteEdit()
                            editStarted = true
                        }
                        val n = baseNotes[targetNote]
                        // Converts pixels to seconds. A 120 px drag at 100 pixels per second and
                        // scale 2 gives dt = 0.6.
                        val dt = (pos.x - start.x) / (ed.viewport().pixelsPerSecond * scale)
                        val grid = ed.editor().transform()
                        val snap: (Double) -> Double = { snapTime(grid, snapDisabled, host, it) }
                        // The shortest allowed note is one grid step at the target note's start
                        // when snapping applies, otherwise 0.03 seconds.
                        val minLength = if (grid != null && !snapDisabled) gridLength(host, n.start) else 0.03
                        val changed = when (drag) {
                            DragMode.Move -> {
                                // The offset comes from snapping the grabbed note and is then
                                // applied to every selected note, so their spacing is kept. Shift
                                // stops the earliest selected note at time 0: with the earliest at
                                // 0.5 and delta -0.8, shift becomes -0.5.
                                val delta = snap(n.start + dt) - n.start
                                val earliest = baseIds.minOfOrNull { baseNotes[it].start }
                                val shift = maxOf(delta, -(earliest ?: 0.0))
                                // Pitch follows the vertical movement in whole rows.
                                val dm = ((start.y - pos.y) /
                                    rowHeight(rowBottom, host, rollState, handleSource, scale)).roundToInt()
                                val moved =
                                    baseNotes.mapIndexed { i, b ->
                                        if (i in baseIds) b.copy(
                                            start = b.start + shift,
                                            midi = if (b.pitched) (b.midi + dm).coerceIn(12, 120) else b.midi
                                        ) else b
                                    }
                                // The pitch preview is sent on every move event while the offset
                                // is non-zero, not only when it changes.
                                if (dm != 0) {
                                    ed.previewPitch((n.midi + dm).coerceIn(12, 120))
                                }
                                moved
                            }
                            // Only the grabbed note changes. Its end is snapped and its start
                            // kept, and the duration never drops below minLength.
                            DragMode.ResizeRight ->
                                baseNotes.mapIndexed { i, b ->
                                    if (i == targetNote) b.copy(
                                        duration = maxOf(minLength, snap(b.end + dt) - b.start)
                                    ) else b
                                }
                            else ->
                                baseNotes.mapIndexed { i, b ->
                                    if (i == targetNote) {
                                        // The end stays fixed while the start is snapped, kept at
                                        // or above 0 and at least minLength before the end. With
                                        // end 2.0, minLength 0.25 and a snapped start of 1.9, the
                                        // start becomes 1.75 with duration 0.25.
                                        val startTo = minOf(snap(b.start + dt).coerceAtLeast(0.0), b.end - minLength)
                                        b.copy(start = startTo, duration = b.end - startTo)
                                    } else b
                                }
                        }
                        // The whole list is replaced on each event, built from the press-time
                        // snapshot.
                        ed.setNotes(changed)
                    }

                    DragMode.Seek -> {
                        ed.seek(transformX(host, leftBound, scale, pos.x).coerceAtLeast(0.0))
                    }

                    // Sets the range from the press time to the current pointer time. Times are
                    // not snapped or clamped at zero, and they are passed in press-then-current
                    // order even when dragging left.
                    DragMode.Range -> rangeHit?.let { handle ->
                        ed.editor().setRange(
                            handle.id,
                            transformX(host, leftBound, scale, start.x),
                            transformX(host, leftBound, scale, pos.x)
                        )
                    }

                    // Annotation drags move one edge of the currently selected range and do
                    // nothing if no range is selected.
                    DragMode.RangeStart, DragMode.RangeEnd -> ed.editor().selectedRange()?.let { range ->
                        val time = transformX(host, leftBound, scale, pos.x)
                        if (drag == DragMode.RangeStart) {
                            ed.editor().setRange(range.id, time, range.end)
                        } else {
                            ed.editor().setRange(range.id, range.start, time)
                        }
                    }

                    DragMode.Marquee -> {
                        // Normalised so the box is valid whichever direction the pointer is
                        // dragged.
                        val rect =
                            Rect(
                                left = minOf(start.x, pos.x),
                                top = minOf(start.y, pos.y),
                                right = maxOf(start.x, pos.x),
                                bottom = maxOf(start.y, pos.y)
                            )
                        setMarquee(marqueeState, rect)
                        val fromTime = transformX(host, leftBound, scale, rect.left)
                        val toTime = transformX(host, leftBound, scale, rect.right)
                        // The bottom edge maps to the low pitch and the top edge to the high
                        // pitch, since higher rows hold higher pitches.
                        val lowPitch = findRollItemAt(host, rollState, handleSource, scale, rowBottom, rect.bottom)
                        val highPitch = findRollItemAt(host, rollState, handleSource, scale, rowBottom, rect.top)
                        // Overlap is strict in time, so a note that only touches the box edge is
                        // left out. Pitch is tested on the displayed pitch within the viewport
                        // range.
                        val inside = baseNotes.indices.filter { index ->
                            val candidate = baseNotes[index]
                            candidate.end > fromTime && candidate.start < toTime &&
                                candidate.displayMidi(
                                    ed.viewport().pitchRange.low, ed.viewport().pitchRange.high
                                ) in lowPitch..highPitch
                        }
                        // Recomputed from the press-time selection each event, so notes that leave
                        // the box drop out again.
                        ed.setSelectedIds(baseSelection + inside)
                    }

                    DragMode.Keys -> {
                        val to = findRollItemAt(
                            host, rollState, handleSource, scale, rowBottom, pos.y
                        ).coerceIn(ed.viewport().pitchRange.low, ed.viewport().pitchRange.high)
                        // The old key is released before the new one is pressed, and only when the
                        // row actually changes.
                        if (to != keyboardFrom) {
                            ed.editor().setKeyPressed(keyboardFrom, false)
                            keyboardFrom = to
                            ed.editor().setKeyPressed(to, true)
                        }
                    }

                    DragMode.None -> {}
                }
            }
            if (editStarted) ed.endNoteEdit()
            // Releases whichever key is still held, however the loop ended.
            if (drag == DragMode.Keys) ed.editor().setKeyPressed(keyboardFrom, false)
            // Without movement the press was a tap: open the editor it asked for, drop a pending
            // deselect, turn a range tap into a seek, or clear the selection on an empty tap.
            if (openOnTap != null && !moved) ed.openEditor(targetNote, openOnTap)
            if (pendingDeselect && !moved) ed.setSelectedIds(ed.selectedIds() - targetNote)
            if (drag == DragMode.Range && !moved) {
                ed.editor().clearRangeSelection()
                ed.seek(transformX(host, leftBound, scale, start.x).coerceAtLeast(0.0))
            }
            // A plain tap on empty roll clears the selection; the playhead was already moved at
            // press time.
            if (drag == DragMode.Marquee && !moved && !extendSelection) ed.setSelectedIds(emptySet())
            // The marquee overlay is cleared after every gesture, including ones that never drew
            // it.
            setMarquee(marqueeState, null)
        }
    }

    /** Snaps a time onto the grid, unless there is no grid or snapping is turned off for this move. */
    private fun snapTime(grid: DoubleTransform?, snapDisabled: Boolean, host: EditorHost, time: Double): Double =
        if (grid != null && !snapDisabled) NoteUtils.snap(grid, time, gridStep(host, grid, time)) else time

}
