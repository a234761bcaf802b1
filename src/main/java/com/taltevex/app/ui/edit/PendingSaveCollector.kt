package com.taltevex.app.ui.edit

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Waits until the pointer that went down is released, then requests focus
 * unless the editor reports that input should stay where it is.
 */
internal class PendingSaveCollector(
    private val viewModel: EditorViewModel,
    private val focusRequester: FocusRequester,
) : suspend (AwaitPointerEventScope) -> Unit {
    override suspend fun invoke(collector: AwaitPointerEventScope) = body(collector)

    private val body: suspend AwaitPointerEventScope.() -> Unit = {
        // Waits for the first down in the final pass, ignoring whether it was consumed.
        val down = awaitFirstDown(false, PointerEventPass.Final)
        while (true) {
            val envelope = awaitPointerEvent(PointerEventPass.Final)
            // Tracks only the pointer from the initial down; other pointers are ignored.
            val lastSave = envelope.changes.firstOrNull { it.id == down.id }
            // Stops when that pointer leaves the event or is released.
            if (lastSave == null || !lastSave.pressed) break
        }
        if (!viewModel.isInputLocked() && viewModel.pendingInput() == null) {
            // Focus request failures are swallowed so the gesture handler never throws.
            runCatching { focusRequester.requestFocus() }
        }
    }
}
