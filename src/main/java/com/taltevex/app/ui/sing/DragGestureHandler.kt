/*
 * Turns a two-finger gesture on the roll into zoom and scroll. Finger spacing changes set the
 * horizontal and vertical zoom, and midpoint movement pans time and shifts the note range. The
 * first event with two pressed pointers stores an anchor holding the starting spacing, roll and
 * midpoint. Every later event is computed against that anchor, not the previous frame, so scaling
 * does not compound.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import com.taltevex.app.model.Note
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

internal class DragGestureHandler(
    private val rollProvider: () -> RollView,
    private val density: Density,
    private val originX: Float,
    private val startOffset: Float,
    private val onRollChanged: (RollView) -> Unit,
    private val track: RollScrollState,
    private val trackSource: State<Int>,
    private val configs: List<SingConfig>,
    private val viewportWidth: Float,
    private val tempoSource: State<Double>,
    private val notesSource: State<List<Note>>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // wait for the first pointer down, also when it is already consumed
            awaitFirstDown(false)
            var anchor: DragAnchor? = null
            while (true) {
                // next pointer event of this gesture
                val event = awaitPointerEvent()
                val touches = event.changes.filter { it.pressed }
                if (touches.size < 2) {
                    // Below two pressed pointers, a single finger with no anchor keeps waiting. If
                    // no pointers remain, or a pinch has already started, the gesture ends.
                    if (touches.isEmpty() || anchor != null) break
                    continue
                }
                val c0 = touches[0].position
                val c1 = touches[1].position
                val currentMid = (c0 + c1) / 2f
                val a = anchor ?: DragAnchor(
                    dx = (c0.x - c1.x).absoluteValue,
                    dy = (c0.y - c1.y).absoluteValue,
                    roll = rollProvider(),
                    midpoint = currentMid
                ).also { anchor = it }
                // An axis whose anchor spacing is at most 40 dp keeps a scale of 1, so nearly
                // aligned fingers cannot give huge ratios.
                val minSpacing = 40f * this@DragGestureHandler.density.density
                // For example, an anchor dx of 200 px that grows to 300 px gives scaleX 1.5, which
                // multiplies pxPerSec. scaleY divides the note count, so spreading the fingers
                // vertically shows fewer notes.
                val scaleX = if (a.dx > minSpacing) (c0.x - c1.x).absoluteValue / a.dx else 1f
                val scaleY = if (a.dy > minSpacing) (c0.y - c1.y).absoluteValue / a.dy else 1f
                val roll = a.roll
                val viewportHeightPx = measureHeight(track, originX, this@DragGestureHandler.density)
                val scaledRoll = RangeCalculator.adjustSegment(
                    segment = roll,
                    proposedPxPerSec = roll.pxPerSec * scaleX,
                    proposedNoteCount = NoteCounter.noteCount(roll.range).toDouble() / scaleY,
                    midpointX = (a.midpoint.x - originX) / this@DragGestureHandler.density.density,
                    scrollOffsetSec = measureOffset(track, trackSource, configs, viewportWidth, startOffset, a.midpoint.y),
                    viewportHeight = viewportHeightPx,
                    tempo = tempoSource.readTempo()
                )
                // Midpoint drift is converted from px to dp and then to seconds, and subtracted so
                // time pans against the finger movement. The result is then clamped between 0 and
                // the remaining time.
                val timeShiftSec = scaledRoll.scrollSec -
                    (currentMid.x - a.midpoint.x) / this@DragGestureHandler.density.density / scaledRoll.pxPerSec
                var newRoll = scaledRoll.copy(
                    scrollSec = timeShiftSec.coerceIn(
                        0.0,
                        RangeCalculator.remainingTime(viewportHeightPx, scaledRoll.pxPerSec, tempoSource.readTempo())
                    )
                )
                val noteHeightPx = (measureWidth(track, trackSource, configs, viewportWidth) - startOffset) /
                    NoteCounter.noteCount(newRoll.range)
                // If the width left after startOffset is not positive, the range stays unchanged
                // instead of dividing by a non-positive note height.
                if (noteHeightPx > 0f) {
                    newRoll = newRoll.copy(
                        range = RangeCalculator.shiftToFitNotes(
                            range = newRoll.range,
                            noteShift = ((currentMid.y - a.midpoint.y) / noteHeightPx).roundToInt(),
                            notes = notesSource.readNotes()
                        )
                    )
                }
                // Only a differing roll is reported. Consuming every change keeps other handlers
                // from reacting to the same event.
                if (newRoll != rollProvider()) onRollChanged(newRoll)
                event.changes.forEach { it.consume() }
            }
        }
    }
}
