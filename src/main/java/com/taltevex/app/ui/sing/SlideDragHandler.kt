/*
 * Handles taps on a pointer input area. Each tap passes the tap's x and the area width to
 * dragFraction and sends that result to the current value callback.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SlideDragHandler(
    private val valueChange: State<(Float) -> Unit>,
    private val done: State<() -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { position ->
            val onValueChange = valueChangeOf(valueChange)
            // The upper 32 bits hold the position's x and the area's width.
            val x = position.x
            val width = size.width
            onValueChange(dragFraction(x, width))
            // Done is called once per tap, only after the value callback returns.
            doneOf(done)()
        }
    }
}
