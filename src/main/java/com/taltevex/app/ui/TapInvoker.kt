package com.taltevex.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Invoker for handling pointer input tap gestures.
 */
internal class TapInvoker(
    private val dismissAction: State<() -> Unit>
) : PointerInputEventHandler {

    /**
     * The state is read on every tap rather than captured once, so a replaced action takes effect
     * without restarting the gesture detector.
     */
    override suspend fun PointerInputScope.invoke() {
        // Each tap runs the action currently held by the state.
        detectTapGestures(onTap = { dismissAction.readDismissAction().invoke() })
    }
}
