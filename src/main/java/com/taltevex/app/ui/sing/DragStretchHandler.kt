/*
 * Turns pointer gestures over the lyrics roll into range edits or into seeking and row scrolling.
 * At each first touch, one mode is chosen for the whole gesture. A touch where computeRange finds
 * something, right of the left edge and with a range callback present, takes buildHermite's mode,
 * or Stretch when that returns null. Every other touch drags notes. Stretch must be confirmed by a
 * long press, and moving earlier falls back to Notes. After that, every pointer move goes through
 * the local handleDrag, which reports times or seeks and scrolls.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Density
import java.util.concurrent.atomic.AtomicReference

internal class DragStretchHandler(
    private val hapticFeedback: HapticFeedback,
    private val rangeState: State<ClosedFloatingPointRange<Double>?>,
    private val onRangeChangeState: State<((Double, Double) -> Unit)?>,
    private val layout: LyricsLayout,
    private val linesState: State<List<LyricLine>>,
    private val lines: List<LyricLine>,
    private val rowPadding: Float,
    private val leftEdgeState: State<Float>,
    private val density: Density,
    private val timelineState: State<TimelineState>,
    private val scaleState: State<Float>,
    private val view: () -> RollView,
    private val onSeek: (Double) -> Unit,
    private val verticalInset: Float,
    private val onScrollRows: (Int) -> Unit,
    private val rowCountState: State<Int>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            // The range and its callback are read once at the press, so the whole gesture uses
            // these values even if the states change mid-drag.
            val range = rangeState.value
            val onRangeChange = onRangeChangeState.value
            var mode = if (onRangeChange != null &&
                computeRange(layout, linesState, lines, rowPadding, down.position) != null
            ) {
                if (down.position.x > leftEdgeState.value) {
                    buildHermite(density, rangeState, timelineState, leftEdgeState, scaleState, down.position.x)
                        ?: LyricsDisplayMode.Stretch
                } else {
                    LyricsDisplayMode.Notes
                }
            } else {
                LyricsDisplayMode.Notes
            }
            var dragAmount = Offset.Zero
            var longPressed = false
            val dragChange: PointerInputChange
            if (mode != LyricsDisplayMode.Stretch) {
                // A cancelled slop wait (pointer lifted or consumed) ends the gesture with no
                // effect; otherwise the movement past slop becomes the first drag amount.
                dragChange = awaitTouchSlopOrCancellation(down.id) { change, overSlop ->
                    change.consume()
                    dragAmount = overSlop
                } ?: return@awaitEachGesture
            } else {
                // A null result means the long-press timeout elapsed.
                val movedChange = AtomicReference<PointerInputChange?>()
                val choice = withTimeoutOrNull(
                    viewConfiguration.longPressTimeoutMillis,
                    ChoiceFinder(down, movedChange)
                )
                // After the long press, the drag starts from the down event itself, so there is no
                // initial movement to report.
                if (choice == null) {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    dragChange = down
                    longPressed = true
                } else if (choice == 1) {
                    // Moved before the long press completed: drag the notes instead.
                    mode = LyricsDisplayMode.Notes
                    // This relies on ChoiceFinder having stored the moved change before returning
                    // 1.
                    dragChange = movedChange.get()!!
                    dragAmount = dragChange.position - down.position
                } else {
                    // Any other result ends the gesture without editing or scrolling.
                    return@awaitEachGesture
                }
            }
            // In Stretch this press time anchors one end, so dragging left passes a start later
            // than the end.
            val startTime = computeDuration(timelineState, leftEdgeState, scaleState, down.position.x)
            var rowRemainder = 0f

            fun handleDrag(change: PointerInputChange, amount: Offset) {
                change.consume()
                val time = computeDuration(timelineState, leftEdgeState, scaleState, change.position.x)
                when (mode) {
                    LyricsDisplayMode.Stretch -> onRangeChange?.invoke(startTime, time)
                    LyricsDisplayMode.Start -> if (range != null) {
                        onRangeChange?.invoke(time, range.endInclusive)
                    }
                    LyricsDisplayMode.End -> if (range != null) {
                        onRangeChange?.invoke(range.start, time)
                    }
                    LyricsDisplayMode.Notes -> {
                        val currentView = view()
                        if (amount.x != 0f) {
                            // Dragging right seeks backwards: 30 px with horizontalScale 2 and
                            // density 3 seeks by -5.
                            onSeek(-amount.x.toDouble() / (currentView.horizontalScale * density.density))
                        }
                        // The row height is the usable content height divided by the number of
                        // visible rows.
                        val rowHeight = (contentHeight(layout, rowCountState, lines, rowPadding) - verticalInset) /
                            rowSpan(currentView.rowRange)
                        if (rowHeight > 0f) {
                            // Vertical movement is accumulated and reported in whole rows.
                            rowRemainder += amount.y / rowHeight
                            // With a row height of 40, two moves of 30 give remainders of 0.75 and
                            // then 1.5. That scrolls 1 row and keeps 0.5, and toInt truncates
                            // toward zero so upward drags behave the same.
                            val rows = rowRemainder.toInt()
                            if (rows != 0) {
                                onScrollRows(rows)
                                rowRemainder -= rows.toFloat()
                            }
                        }
                    }
                }
            }

            // A long press has produced no movement yet, so the first handler call is skipped.
            if (!longPressed) {
                handleDrag(dragChange, dragAmount)
            }
            // Runs until the pointer lifts, feeding each move's delta through the same handler.
            drag(dragChange.id) { change ->
                handleDrag(change, change.positionChange())
            }
        }
    }
}
