package com.taltevex.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pointer handler that detects taps and ignores them. */
internal object NoOpTapHandler : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Detecting taps with an empty handler still claims the tap gestures.
        detectTapGestures(onTap = {
            // No action
        })
    }
}
