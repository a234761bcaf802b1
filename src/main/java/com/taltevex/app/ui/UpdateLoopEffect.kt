package com.taltevex.app.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer handler that consumes every change of every pointer event, forever.
 */
internal object UpdateLoopEffect : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // The loop never exits on its own; it ends only when the pointer input coroutine is
            // cancelled.
            while (true) {
                val event = awaitPointerEvent()
                // Consuming every change keeps gestures from reaching other handlers.
                event.changes.forEach { it.consume() }
            }
        }
    }
}
