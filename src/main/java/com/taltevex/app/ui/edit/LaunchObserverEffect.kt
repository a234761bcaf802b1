/*
 * Pointer input handler that, while enabled, stores the position of each secondary-button press
 * into the shared offset state. It loops over pointer events for as long as the pointer input
 * coroutine runs, consuming every change of such a press so later handlers see it as already
 * handled.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.isSecondaryPressed

internal class LaunchObserverEffect(
    private val enabled: Boolean,
    private val offsetState: MutableState<Offset?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When disabled, the handler returns at once and never writes the offset.
        if (!enabled) {
            return
        }
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                // Remember where a secondary-button press happened and swallow the event.
                if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
                    // A press event with no changes stores null here.
                    offsetState.value = event.changes.firstOrNull()?.position
                    event.changes.forEach { pointer -> pointer.consume() }
                }
            }
        }
    }
}
