/*
 * Handles one pointer gesture on the sing timeline. After the first down it does one of three
 * things: runs a range selection, applies the pitch under a tap, or enters a loop that tracks a
 * drag or a pinch. Pitch results go into the shared pitches[0] slot and are sent through
 * applyPitch with pitchBuffer. flags[0] is raised while a drag is active and cleared in a finally
 * block when the loop exits. With rangeEnabled, rangeDragDirection and awaitDragOutcome pick the
 * branch, and a Moved outcome falls through to the loop.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerType
import com.taltevex.app.ui.share.TimelineMapper
import com.taltevex.app.ui.share.valueAt
import kotlin.math.abs

// One-finger drag edits the pitch value, a two-finger pinch changes the tempo.
internal class DragAndPinchGesture(
    private val tracks: Array<TimelineMapper?>,
    private val rangeEnabled: Boolean,
    private val feedback: HapticFeedback,
    private val model: SingViewModel,
    private val flags: BooleanArray,
    private val pitches: DoubleArray,
    private val rangeTrack: State<Double>,
    private val pitchBuffer: IntArray,
) : suspend (AwaitPointerEventScope) -> Unit {

    override suspend fun invoke(scope: AwaitPointerEventScope) {
        gesture(scope)
    }

    // AwaitPointerEventScope restricts suspension, so its calls run in a lambda that has it as receiver.
    private val gesture: suspend AwaitPointerEventScope.() -> Unit = { trackGesture(this) }

    /**
     * The receiver and the scope argument are the same object, passed in by gesture. If tracks[0]
     * is null, the gesture ends right after the down, with nothing applied.
     */
    private suspend fun AwaitPointerEventScope.trackGesture(scope: AwaitPointerEventScope) {
        val down = awaitFirstDown()

        val track = tracks[0] ?: return
        val startValue = currentPitch(pitches, model)
        val touchSlop = scope.viewConfiguration.touchSlop

        if (rangeEnabled) {
            // dir is nonzero when the down lands within 16 dp, converted to pixels, of a range
            // edge. Its sign picks which end of the tempo range stays fixed as the selectRange
            // anchor.
            val dir = rangeDragDirection(model, pitches, posX(down), track, 16f * scope.density)
            // Mouse presses skip the long-press wait and go straight to a range selection.
            val held = down.type == PointerType.Mouse
            val mode = if (dir != 0 || held) {
                DragState.Held
            } else {
                // Only a touch away from an edge waits here, for at most the long-press timeout.
                awaitDragOutcome(scope, down, scope.viewConfiguration.longPressTimeoutMillis, touchSlop)
            }
            when (mode) {
                DragState.Lifted -> {
                    applyPitchDrag(track, startValue, pitches, rangeTrack, model, pitchBuffer, posX(down))
                    return
                }
                DragState.Held -> {
                    // Haptic feedback marks only a touch long press, because edge presses and
                    // mouse presses start without waiting.
                    if (dir == 0 && !held) {
                        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    }
                    val range = model.getTempoRange()
                    // For example, dir < 0 with an existing range keeps range.endInclusive fixed.
                    // If there is no range, or dir is 0, the anchor is the clamped pitch under the
                    // down position.
                    val target: Double = when {
                        dir < 0 && range != null -> range.endInclusive
                        dir > 0 && range != null -> range.start
                        else -> clampToRange(rangeTrack, track.valueAt(startValue, posX(down)))
                    }
                    val moved = followDragPosition(scope, down, held, touchSlop) {
                        updatePitch(model, target, tracks, track, pitches, rangeTrack, it)
                    }
                    // An edge press or mouse press that never moved counts as a tap, so the pitch
                    // at the down position is applied instead of a selection.
                    if (!moved && (held || dir != 0)) {
                        applyPitchDrag(track, startValue, pitches, rangeTrack, model, pitchBuffer, posX(down))
                    }
                    return
                }
                DragState.Moved -> Unit
            }
        }

        var scaleBase = 1.0        // tempo the gesture started from
        var lastScale: Float? = null
        var consumed = false
        var isDragging = false
        // Also set when a single pointer moves past slop in any direction. A set flag stops the
        // final tap from being applied.
        var hasScaled = false
        var pausedPlayback = false
        var inputValue = startValue
        var lastValue = startValue
        var lastMs = down.uptimeMillis
        try {
            do {
                val ev = awaitPointerEvent()
                val pressed = ev.changes.filter { it.pressed }
                when {
                    // The first two-pointer event records the span and the current tempo rate.
                    // Later events scale that rate by the span ratio. Example: base 1.0, first
                    // span 200 px, current span 300 px gives changeTempo(1.5). The prev > 0 check
                    // avoids dividing by zero.
                    pressed.size >= 2 -> {
                        val span = (pressed[0].position - pressed[1].position).getDistance()
                        val prev = lastScale
                        if (prev == null) {
                            lastScale = span
                            scaleBase = model.getTempoRate()
                            hasScaled = true
                        } else if (prev > 0f) {
                            model.changeTempo(scaleBase * span / prev)
                        }
                        ev.changes.forEach { it.consume() }
                    }
                    // Once a pinch has started, lifting one finger does nothing, and the loop ends
                    // only when every pointer is up.
                    lastScale != null -> {
                        if (pressed.isEmpty()) break
                    }
                    else -> {
                        // If the first pointer is missing from the event, the loop ends with
                        // consumed false, so no tap pitch is applied.
                        val ch = ev.changes.firstOrNull { it.id == down.id } ?: break
                        if (!ch.pressed) {
                            consumed = true
                            break
                        }
                        val dx = posX(ch) - posX(down)
                        // This test uses 2D distance, while the drag test below uses only dx. A
                        // mostly vertical move therefore cancels the tap without starting a drag.
                        if (!hasScaled && (ch.position - down.position).getDistance() > touchSlop) {
                            hasScaled = true
                        }
                        if (!isDragging && abs(dx) > touchSlop) {
                            isDragging = true
                            flags[0] = true
                            // Playback is paused while dragging and resumed afterwards.
                            if (model.isPlaying() && !model.isPauseLocked()) {
                                model.pausePlayback()
                                pausedPlayback = true
                            }
                        }
                        if (isDragging) {
                            ch.consume()
                            inputValue = clampToRange(rangeTrack, track.valueByOffset(startValue, dx))
                            pitches[0] = inputValue
                            // Updates are sent at most every 40 ms while dragging.
                            if (ch.uptimeMillis - lastMs >= 40L) {
                                applyPitch(model, pitchBuffer, inputValue)
                                lastValue = inputValue
                                lastMs = ch.uptimeMillis
                            }
                        }
                    }
                }
            } while (true)
        } finally {
            flags[0] = false
        }
        if (isDragging) {
            // Sends the final value if throttling skipped it.
            if (inputValue != lastValue) applyPitch(model, pitchBuffer, inputValue)
            if (pausedPlayback) model.resumePlayback()
        } else if (consumed && !hasScaled) {
            val finalValue = clampToRange(rangeTrack, track.valueAt(startValue, posX(down)))
            pitches[0] = finalValue
            applyPitch(model, pitchBuffer, finalValue)
        }
    }

    private fun posX(c: PointerInputChange): Float = c.position.x

    /**
     * Keeps a pitch within 0 to maxPitch of the range state.
     */
    private fun clampToRange(q: State<Double>, d: Double): Double = d.coerceIn(0.0, maxPitch(q))

    private fun applyPitchDrag(
        pitchTrack: TimelineMapper,
        startValue: Double,
        pitches: DoubleArray,
        rangeTrack: State<Double>,
        model: SingViewModel,
        pitchBuffer: IntArray,
        x: Float,
    ) {
        val pitch = clampToRange(rangeTrack, pitchTrack.valueAt(startValue, x))
        pitches[0] = pitch
        applyPitch(model, pitchBuffer, pitch)
    }

    private fun updatePitch(
        model: SingViewModel,
        d: Double,
        tracks: Array<TimelineMapper?>,
        pitchTrack: TimelineMapper,
        pitches: DoubleArray,
        rangeTrack: State<Double>,
        f: Float,
    ) {
        // Prefers the current tracks[0] and falls back to the mapper captured when the gesture
        // started.
        val track = tracks[0] ?: pitchTrack
        // d stays as the fixed end, while the other end follows pointer x, mapped from the current
        // pitch and clamped.
        model.selectRange(d, clampToRange(rangeTrack, track.valueAt(currentPitch(pitches, model), f)))
    }
}
