/*
 * Tracks the pointer over the pitch roll and turns each pointer event into hover state, scrolling
 * or zoom. Every event stores the pointer position in track.size and the Alt state in
 * track.running. Exit clears the position and both hover flags. A scroll event with Ctrl, Meta or
 * Alt hands off to awaitLinePressGesture to zoom. Other scroll events scrub time and scroll rows
 * under an axis lock, which lives in local variables that persist across events. Any other event
 * recomputes whether the hovered spot is clickable or draggable.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.isAltPressed
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.unit.Density

/** Pointer handler of the pitch roll: hover flags, wheel scrolling and modifier-wheel zoom. */
internal class SingPitchListener(
    val track: PianoRollTrack,
    private val nudgeThresholdPx: Float,
    private val onScrubToSec: (Double) -> Unit,
    private val currentView: () -> RollView,
    val density: Density,
    private val onScrollRows: (Int) -> Unit,
    val toggle: MutableState<Boolean>,
    private val activeLinkFollowCue: MutableState<Boolean>,
    private val tracks: State<List<SingConfig>>,
    private val trackList: List<SingConfig>,
    private val lineHeightPx: Float,
    private val onSelect: State<((String) -> Unit)?>,
    private val onRangeDrag: State<((Double, Double) -> Unit)?>,
    private val selectionRange: State<ClosedFloatingPointRange<Double>>,
    private val lyricSlot: State<LyricSlotGeometry>,
    private val slotOffset: State<Float>,
    private val slotSize: State<Float>,
    val onRollChange: (RollView) -> Unit,
    private val rowCount: State<Int>,
    private val zoomLimit: Float,
    private val scaleState: State<Double>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // These persist across events: p holds the leftover fraction of vertical rows, axis is 0
        // when unlocked, 1 for horizontal and 2 for vertical, and lp is the uptime of the last
        // plain scroll.
        var p = 0f
        var axis = 0
        var lp = 0L
        awaitPointerEventScope {
            while (true) {
                val e = awaitPointerEvent()
                val f = e.changes.firstOrNull()?.let { it.position }
                track.running = e.keyboardModifiers.isAltPressed
                val m = e.type
                when {
                    m == PointerEventType.Exit -> {
                        track.size = null
                        setHoverClickable(toggle, false)
                        setHoverDraggable(activeLinkFollowCue, false)
                    }
                    m == PointerEventType.Scroll -> {
                        track.size = f
                        var s = Offset.Zero
                        // Sums the deltas of every change, so a multi-pointer wheel event counts
                        // as one scroll.
                        for (z2 in e.changes) s = s + z2.scrollDelta
                        val t = s
                        val pk = e.keyboardModifiers
                        if (f != null && (pk.isCtrlPressed || pk.isMetaPressed || pk.isAltPressed)) {
                            // Modifier + wheel zooms around the pointer, using the dominant axis.
                            val dominant = if (kotlin.math.abs(t.y) >= kotlin.math.abs(t.x)) t.y else t.x
                            // Zoom factor is exp(-dominant * 0.25) with the exponent clamped to
                            // ±0.25: a delta of 1 gives about 0.78, -1 gives about 1.28, and
                            // larger deltas give the same bounds.
                            awaitLinePressGesture(
                                nudgeThresholdPx, currentView, track, this@SingPitchListener.density, onRollChange, rowCount, trackList,
                                lineHeightPx, zoomLimit, scaleState,
                                f.x, f.y,
                                kotlin.math.exp((-dominant * 0.25f).coerceIn(-0.25f, 0.25f)),
                                pk.isAltPressed,
                            )
                        } else {
                            val firstZ = e.changes.firstOrNull()
                            val now = firstZ?.uptimeMillis ?: 0L
                            // A pause of more than 250 ms starts a new gesture: release the axis lock.
                            if (now - lp > 250L) { axis = 0; p = 0f }
                            lp = now
                            // Shift with a purely vertical delta scrolls horizontally.
                            val tt = pk.isShiftPressed && t.x == 0f
                            var h = if (tt) t.y else t.x
                            var v = if (tt) 0f else t.y
                            if (axis == 0 && (h != 0f || v != 0f)) {
                                // Ties go to horizontal, e.g. h = 3, v = -3 locks axis 1.
                                axis = if (kotlin.math.abs(h) >= kotlin.math.abs(v)) 1 else 2
                            }
                            // The locked axis zeroes the other component, so a diagonal wheel
                            // motion moves only one way until the lock is released.
                            if (axis == 1) v = 0f else h = 0f
                            if (h != 0f) {
                                // Example: h = 1, pxPerSec = 100 and density 2 pass 48 / 200 =
                                // 0.24 to onScrubToSec.
                                onScrubToSec(h * 48.0 / (currentView().pxPerSec * this@SingPitchListener.density.density))
                            }
                            p += v
                            // toInt truncates toward zero, so p = 1.7 scrolls one row and keeps
                            // 0.7, while p = -0.4 scrolls nothing yet.
                            val st = p.toInt()
                            if (st != 0) {
                                // The row count is negated relative to the wheel delta.
                                onScrollRows(-st)
                                p -= st
                            }
                        }
                        // Both the zoom branch and the scroll branch consume the changes, so outer
                        // scroll handlers never receive them.
                        e.changes.forEach { z4 -> z4.consume() }
                    }
                    else -> {
                        track.size = f
                        // a is null when there is no pointer position or when buildTimeline finds
                        // nothing at it.
                        val a = if (f != null) buildTimeline(track, tracks, trackList, lineHeightPx, f) else null
                        // Clickable means the pointer is in the left strip up to nudgeThresholdPx,
                        // or it is over a Voice channel while an onSelect callback is set.
                        setHoverClickable(
                            toggle,
                            if (a == null) false
                            else f!!.x <= nudgeThresholdPx ||
                                (a.source == MixChannel.Voice && currentOnSelect(onSelect) != null),
                        )
                        // Draggable only right of the strip, with a drag callback set and a
                        // geometry found for the pointer's x in the selection range.
                        setHoverDraggable(
                            activeLinkFollowCue,
                            currentOnRangeDrag(onRangeDrag) != null && a != null &&
                                f!!.x > nudgeThresholdPx &&
                                buildGeometry(this@SingPitchListener.density, selectionRange, lyricSlot, slotOffset, slotSize, f.x) != null,
                        )
                    }
                }
            }
        }
    }
}

/** X of a packed float pair (high 32 bits). */
private fun packedX(bits: Long) = Float.fromBits((bits shr 32).toInt())

/** Y of a packed float pair (low 32 bits). */
private fun packedY(bits: Long) = Float.fromBits((bits and 0xffffffffL).toInt())
