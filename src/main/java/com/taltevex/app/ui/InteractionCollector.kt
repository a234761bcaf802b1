package com.taltevex.app.ui

import androidx.compose.d.aB
import androidx.compose.e.h.Offset
import androidx.compose.e.k.d.a_2
import androidx.compose.e.k.d.o
import androidx.compose.e.k.d.q

// Tracks hover state for the token and stores the offset derived from the first pointer change.
internal suspend fun a_2.collectInteractions(
    token: Any,
    visible: aB<Boolean>,
    offsets: Array<Offset>,
) {
    // Only cancellation of the surrounding coroutine ends this loop.
    while (true) {
        val event = a(o.a)
        val eventType = event.e()
        when {
            q.a(eventType, q.a.e()) -> {
                visible.value = true
                // Identity check: shared state held by any other token is cleared.
                if (SharedStateHolder.getValue() !== token) {
                    SharedStateHolder.setValue(null)
                }
            }

            q.a(eventType, q.a.f()) -> visible.value = false
            q.a(eventType, q.a.b()) -> {
                visible.value = false
                // Cleared only while this token holds it.
                if (SharedStateHolder.getValue() === token) {
                    SharedStateHolder.setValue(null)
                }
            }
        }
        // An event with no changes leaves the stored offset untouched.
        val change = event.a().firstOrNull() ?: continue
        offsets[0] = Offset.f(Offset.b(offsets[1].a(), change.c()))
    }
}
