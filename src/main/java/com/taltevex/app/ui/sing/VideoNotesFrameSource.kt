package com.taltevex.app.ui.sing

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

// Waits for the next pointer event and returns it.
internal class VideoNotesFrameSource : suspend (AwaitPointerEventScope) -> PointerEvent {

    /**
     * Suspends until the next event arrives; no pass is given, so the default one is used.
     */
    override suspend fun invoke(scope: AwaitPointerEventScope): PointerEvent {
        return next(scope)
    }

    // AwaitPointerEventScope restricts suspension, so the call runs in a lambda with it as receiver.
    private val next: suspend AwaitPointerEventScope.() -> PointerEvent = { awaitPointerEvent() }
}
