/*
 * Handles hover, secondary-button presses and wheel input for the note editor in one endless
 * pointer loop. Move and scroll events store the latest position in element 0 of the pointers
 * array, and an exit event clears it. Other code can read that slot to find the pointer. Moves
 * choose a cursor by hit-testing bounds, regions and notes. A secondary press records its
 * position. Wheel events either zoom through applyRollState or scroll the host. The loop ends only
 * when its coroutine is cancelled and awaitPointerEvent throws.
 */
package com.taltevex.app.ui.edit

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.isAltPressed
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.unit.IntSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import com.taltevex.app.ui.resizeCursor
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.exp

internal class DragGestureLoop(
    private val pointers: Array<Offset?>,
    private val rollTop: Float,
    private val keyboardWidth: Float,
    private val density: Float,
    private val scrollRemainder: AtomicReference<Float?>,
    private val pressPosition: MutableState<Offset>,
    private val host: EditorHost,
    private val notes: State<List<NoteKind>>,
    private val layoutState: MutableState<IntSize>,
    private val hostState: State<EditorHost>,
    private val pointerIcon: MutableState<PointerIcon>,
) : suspend (AwaitPointerEventScope) -> Unit {

    override suspend fun invoke(scope: AwaitPointerEventScope) = body(scope)

    // The pointer calls are restricted to the scope, so the loop is a lambda with it as receiver.
    private val body: suspend AwaitPointerEventScope.() -> Unit = {
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull()
            val pos = change?.position
            when (event.type) {
                // A null slot means no pointer position is available to readers of element 0.
                PointerEventType.Exit -> pointers[0] = null
                // Only secondary-button presses are handled. All their changes are consumed, so
                // handlers that check consumption skip this press.
                PointerEventType.Press -> if (event.buttons.isSecondaryPressed && pos != null) {
                    for (ch in event.changes) {
                        ch.consume()
                    }
                    applyMeasure(pressPosition, pos)
                }
                PointerEventType.Move -> {
                    pointers[0] = pos
                    if (pos != null) {
                        // Order matters here. A computeBounds hit takes precedence over everything
                        // else. Next, the areas above rollTop, below the notes bottom or left of
                        // the keyboard get Hand. Only inside the note area are computeRange and
                        // then computeSpan consulted.
                        val target =
                            if (computeBounds(host, density, notes, layoutState, keyboardWidth, pos.x, pos.y) != null) {
                                resizeCursor(true)
                            } else when {
                                pos.y < rollTop -> PointerIcon.Hand
                                pos.y > notesBottom(layoutState, notes, density) -> PointerIcon.Hand
                                pos.x < keyboardWidth -> PointerIcon.Hand
                                else -> when (computeRange(host, density, hostState, layoutState, notes, rollTop, keyboardWidth, pos.x, pos.y)?.second) {
                                    DragMode.ResizeLeft, DragMode.ResizeRight -> resizeCursor(true)
                                    DragMode.Move -> PointerIcon.Hand
                                    else -> if (computeSpan(host, layoutState, notes, density, rollTop, hostState, keyboardWidth, pos.x, pos.y) != null)
                                        PointerIcon.Hand
                                    else PointerIcon.Default
                                }
                            }
                        applyStyle(pointerIcon, target)
                    }
                }
                PointerEventType.Scroll -> {
                    pointers[0] = pos
                    // The deltas of all changes are summed, so each event yields one combined
                    // scroll amount.
                    var dragSum = Offset.Zero
                    for (ch in event.changes) {
                        dragSum += ch.scrollDelta
                    }
                    val t = event.keyboardModifiers
                    // With Ctrl, Meta or Alt held, the wheel zooms around the pointer instead of
                    // scrolling.
                    if (pos != null && (t.isCtrlPressed || t.isMetaPressed || t.isAltPressed)) {
                        val absDy = abs(dragSum.y)
                        val absDx = abs(dragSum.x)
                        // The larger axis wins and ties go to y. For example, a delta of 1 gives
                        // exp(-0.25) ≈ 0.78, a delta of -0.4 gives exp(0.1) ≈ 1.11, and any delta
                        // of 1 or more in size hits the limit.
                        val delta = if (absDy >= absDx) dragSum.y else dragSum.x
                        // The zoom factor per event is limited to exp(±0.25)
                        applyRollState(
                            currentHost(hostState),
                            pos,
                            exp((-delta * 0.25f).coerceIn(-0.25f, 0.25f).toDouble()).toFloat(),
                            keyboardWidth,
                            rollTop,
                            NotesBottomLambda(layoutState, notes, density),
                            density,
                            t.isAltPressed || pos.x < keyboardWidth,
                        )
                    } else {
                        // Shift with no horizontal component turns a vertical wheel into
                        // horizontal scrolling: y becomes the major axis and the minor axis is
                        // zeroed.
                        val vertical = t.isShiftPressed && dragSum.x == 0f
                        val majorDx = if (vertical) dragSum.y else dragSum.x
                        val minorDx = if (vertical) 0f else dragSum.y
                        // Horizontal wins ties. For example, majorDx 1 at zoom 2 and density 1.5
                        // scrolls by 48 / (2 * 1.5) = 16.
                        if (abs(majorDx) >= abs(minorDx)) {
                            if (majorDx != 0f) {
                                val scroll = majorDx * 48.0
                                currentHost(hostState).scrollHorizontally(scroll / (currentHost(hostState).viewport().zoom() * density))
                            }
                        } else {
                            // Only whole steps are applied; the fraction is carried over to the next event
                            scrollRemainder.set(scrollRemainder.get()!! + minorDx)
                            // scrollRemainder must already hold a number, because each access
                            // unwraps it with !!. toInt truncates toward zero, so 0.6 then 0.7 add
                            // up to 1.3, which scrolls by -1 and keeps 0.3. A sum of -1.3 scrolls
                            // by 1 and keeps -0.3.
                            val whole = scrollRemainder.get()!!.toInt()
                            if (whole != 0) {
                                currentHost(hostState).scrollVertically(-whole)
                                scrollRemainder.set(scrollRemainder.get()!! - whole)
                            }
                        }
                    }
                    // Changes are consumed after both the zoom path and the scroll path.
                    for (ch in event.changes) {
                        ch.consume()
                    }
                }
            }
        }
    }
}
