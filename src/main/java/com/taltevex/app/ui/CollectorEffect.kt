package com.taltevex.app.ui

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.isSecondaryPressed


/**
 * Pointer input handler: for each matching pointer event, consumes all of its changes and then
 * runs the current action.
 */
internal class CollectorEffect(private val action: State<() -> Unit>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // Only events passing both checks are handled; others are left unconsumed for
                // other handlers.
                if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
                    // Changes are consumed before the action runs, so later handlers see them as
                    // already used.
                    for (change in event.changes) change.consume()
                    // The action is read at each event, so a recomposed lambda takes effect
                    // without restarting.
                    asTriggerAction(action)()
                }
            }
        }
    }
}
