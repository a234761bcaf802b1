package com.taltevex.app.ui.sing

import androidx.compose.d.aB
import androidx.compose.e.k.d.a_2
import androidx.compose.e.k.d.o
import androidx.compose.e.k.d.q
import com.taltevex.app.ui.share.TimelineMapper

// Watches every pointer event and stores whether the first pointer is on a range edge.
internal class AhAClosure(
    private val trackingEnabled: Boolean,
    private val tracks: Array<TimelineMapper?>,
    private val model: SingViewModel,
    private val pitches: DoubleArray,
    private val activeFlag: aB<Boolean>,
) : suspend (a_2) -> Unit {

    override suspend fun invoke(scope: a_2) {
        while (true) {
            val event = scope.a(o.a)
            val pos = event.a().firstOrNull()
            // The x coordinate sits in the upper 32 bits of the packed position; shifting and
            // reading the bits as a Float recovers it.
            val x = if (pos != null) Float.fromBits((pos.c() shr 32).toInt()) else null
            // With no pointer, tracking off, or this event type, the flag is always cleared.
            val onEdge = if (event.e() == q.a.f() || x == null || !trackingEnabled) {
                false
            } else if (event.e() == q.a.d() || event.e() == q.a.e()) {
                val track = tracks[0]
                // The edge hit zone is 16 scaled by the density factor from scope.c(), so it keeps
                // the same physical size on every screen.
                if (track != null) rangeDragDirection(model, pitches, x, track, 16f * scope.c()) != 0 else false
            } else {
                // Other event types keep the current value.
                isOnRangeEdge(activeFlag)
            }
            setOnRangeEdge(activeFlag, onEdge)
        }
    }
}
