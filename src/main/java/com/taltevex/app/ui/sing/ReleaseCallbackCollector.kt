/*
 * Returns a pointer loop that runs until its coroutine is cancelled and reacts only to
 * secondary-button presses.
 */
package com.taltevex.app.ui.sing

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed

/** Calls [onRelease] for each matching button press, consuming its changes. */
internal fun ReleaseCallbackCollector(onRelease: () -> Unit): suspend AwaitPointerEventScope.() -> Unit = {
    while (true) {
        // The Initial pass lets this loop consume the press before descendant handlers see it.
        val e = awaitPointerEvent(PointerEventPass.Initial)
        if (
            e.type == PointerEventType.Press &&
            e.buttons.isSecondaryPressed
        ) {
            e.changes.forEach { it.consume() }
            onRelease()
        }
    }
}
