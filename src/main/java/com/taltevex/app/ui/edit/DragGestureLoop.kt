package com.taltevex.app.ui.edit

import androidx.compose.e.k.d.a_2
import androidx.compose.e.k.d.r
import androidx.compose.e.k.d.u
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import com.taltevex.app.ui.resizeCursor
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.exp

/**
 * Endless per-event loop that tracks the pointer, sets the pointer icon, and turns scroll into
 * zoom or panning.
 */
internal class DragGestureLoop(
    private val pointers: Array<Offset?>,
    private val rollTop: Float,
    private val keyboardWidth: Float,
    private val density: Float,
    private val scrollRemainder: AtomicReference<Float?>,
    private val pressPosition: MutableState<Offset>,
    private val host: EditorHost,
    private val notes: State<List<NoteKind>>,
    private val layoutState: MutableState<androidx.compose.e.z.q>,
    private val hostState: State<EditorHost>,
    private val pointerIcon: MutableState<u>,
) : suspend (a_2) -> Unit {

    override suspend fun invoke(scope: a_2) {
        while (true) {
            val event = scope.a()
            val change = event.a().firstOrNull()
            val pos = change?.c()
            when (event.e()) {
                // Forgets the pointer so collectors stop using a stale anchor.
                androidx.compose.e.k.d.q.a.f() -> pointers[0] = null
                androidx.compose.e.k.d.q.a.b() -> if (r.b(event.b()) && pos != null) {
                    for (ch in event.a()) {
                        // Consumes every change so other handlers do not act on the same press.
                        ch.n()
                    }
                    applyMeasure(pressPosition, pos)
                }
                androidx.compose.e.k.d.q.a.d() -> {
                    pointers[0] = pos
                    if (pos != null) {
                        // Resize hover wins over every other region check.
                        val target =
                            if (computeBounds(host, density, notes, layoutState, keyboardWidth, pos.x, pos.y) != null) {
                                resizeCursor(true)
                            } else when {
                                pos.y < rollTop -> u.a.c()
                                pos.y > notesBottom(layoutState, notes, density) -> u.a.c()
                                pos.x < keyboardWidth -> u.a.c()
                                else -> when (computeRange(host, density, hostState, layoutState, notes, rollTop, keyboardWidth, pos.x, pos.y)?.second) {
                                    DragMode.ResizeLeft, DragMode.ResizeRight -> resizeCursor(true)
                                    DragMode.Move -> u.a.c()
                                    else -> if (computeSpan(host, layoutState, notes, density, rollTop, hostState, keyboardWidth, pos.x, pos.y) != null)
                                        u.a.c()
                                    else u.a.a()
                                }
                            }
                        applyStyle(pointerIcon, target)
                    }
                }
                androidx.compose.e.k.d.q.a.g() -> {
                    pointers[0] = pos
                    var dragSum = Offset.Zero
                    for (ch in event.a()) {
                        dragSum += ch.i()
                    }
                    val t = event.c()
                    if (pos != null && (r.g(t) || r.h(t) || r.i(t))) {
                        val absDy = abs(dragSum.y)
                        val absDx = abs(dragSum.x)
                        // The larger axis decides the zoom delta; on a tie the vertical one is
                        // used.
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
                            r.i(t) || pos.x < keyboardWidth,
                        )
                    } else {
                        // A vertical-only scroll with this modifier is treated as the main axis,
                        // so it pans horizontally.
                        val vertical = r.l(t) && dragSum.x == 0f
                        val majorDx = if (vertical) dragSum.y else dragSum.x
                        val minorDx = if (vertical) 0f else dragSum.y
                        if (abs(majorDx) >= abs(minorDx)) {
                            if (majorDx != 0f) {
                                // One scroll unit is 48 px; dividing by zoom times density keeps
                                // the pan the same on screen, e.g. a delta of 1 at zoom 2 and
                                // density 3 scrolls 8 units.
                                val scroll = majorDx * 48.0
                                currentHost(hostState).scrollHorizontally(scroll / (currentHost(hostState).viewport().zoom() * density))
                            }
                        } else {
                            // Only whole steps are applied; the fraction is carried over to the next event
                            scrollRemainder.set(scrollRemainder.get()!! + minorDx)
                            // toInt truncates toward zero, so −0.7 gives 0 and is kept for the
                            // next event.
                            val whole = scrollRemainder.get()!!.toInt()
                            if (whole != 0) {
                                // Sign is flipped so scrolling down moves the view the same way as
                                // the gesture.
                                currentHost(hostState).scrollVertically(-whole)
                                scrollRemainder.set(scrollRemainder.get()!! - whole)
                            }
                        }
                    }
                    // Consumes the scroll so parent containers do not also scroll.
                    for (ch in event.a()) {
                        ch.n()
                    }
                }
            }
        }
    }
}
