package com.taltevex.app.ui

import androidx.compose.d.bQ
import androidx.compose.e.k.d.D
import androidx.compose.e.k.d.J
import androidx.compose.e.k.d.o
import androidx.compose.e.k.d.q
import androidx.compose.e.k.d.r

/**
 * Pointer input handler: for each matching pointer event, consumes all of its changes and then
 * runs the current action.
 */
internal class CollectorEffect(private val action: bQ<() -> Unit>) : D {
    override suspend fun a(scope: J) {
        scope.a {
            while (true) {
                val event = a(o.a)
                // Only events passing both checks are handled; others are left unconsumed for
                // other handlers.
                if (q.a(event.e(), q.a.b()) && r.b(event.b())) {
                    // Changes are consumed before the action runs, so later handlers see them as
                    // already used.
                    for (change in event.a()) change.n()
                    // The action is read at each event, so a recomposed lambda takes effect
                    // without restarting.
                    asTriggerAction(action)()
                }
            }
        }
    }
}
