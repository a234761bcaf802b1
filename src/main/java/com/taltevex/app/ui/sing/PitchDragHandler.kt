/*
 * Handles horizontal drags on a pointer input area. Both drag start and drag end call the current
 * done callback. Each move consumes the change, passes the pointer x and the area width to
 * dragFraction, and sends that result to the current value callback.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PitchDragHandler(
    private val done: State<() -> Unit>,
    private val valueChange: State<(Float) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The same done callback runs on start and on end, and a cancelled drag calls neither
        // because no onDragCancel is given.
        detectHorizontalDragGestures(
            onDragStart = { doneOf(done)() },
            onDragEnd = { doneOf(done)() }
        ) { change, _ ->
            change.consume()
            val onValueChange = valueChangeOf(valueChange)
            // The upper 32 bits hold the position's x and the area's width.
            val x = change.position.x
            val width = size.width
            onValueChange(dragFraction(x, width))
        }
    }
}
