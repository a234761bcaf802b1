package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import com.taltevex.app.ui.share.TimelineMapper

// Watches every pointer event and stores whether the first pointer is on a range edge.
internal class RangeEdgeWatcher(
    private val trackingEnabled: Boolean,
    private val tracks: Array<TimelineMapper?>,
    private val model: SingViewModel,
    private val pitches: DoubleArray,
    private val activeFlag: MutableState<Boolean>,
) : suspend (AwaitPointerEventScope) -> Unit {

    override suspend fun invoke(scope: AwaitPointerEventScope) {
        watch(scope)
    }

    // AwaitPointerEventScope restricts suspension, so its calls run in a lambda that has it as receiver.
    private val watch: suspend AwaitPointerEventScope.() -> Unit = { watchEdges(this) }

    private suspend fun AwaitPointerEventScope.watchEdges(scope: AwaitPointerEventScope) {
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            val pos = event.changes.firstOrNull()
            // The x coordinate sits in the upper 32 bits of the packed position; shifting and
            // reading the bits as a Float recovers it.
            val x = if (pos != null) pos.position.x else null
            // With no pointer, tracking off, or this event type, the flag is always cleared.
            val onEdge = if (event.type == PointerEventType.Exit || x == null || !trackingEnabled) {
                false
            } else if (event.type == PointerEventType.Move || event.type == PointerEventType.Enter) {
                val track = tracks[0]
                // The edge hit zone is 16 scaled by the density factor from scope.c(), so it keeps
                // the same physical size on every screen.
                if (track != null) rangeDragDirection(model, pitches, x, track, 16f * scope.density) != 0 else false
            } else {
                // Other event types keep the current value.
                isOnRangeEdge(activeFlag)
            }
            setOnRangeEdge(activeFlag, onEdge)
        }
    }
}
