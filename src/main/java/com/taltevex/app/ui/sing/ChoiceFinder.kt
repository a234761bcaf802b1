package com.taltevex.app.ui.sing

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import java.util.concurrent.atomic.AtomicReference

// Returns 1 once the tracked pointer moves past touch slop while it is the only one pressed,
// 0 when it is no longer pressed or another pointer is down.
internal class ChoiceFinder(
    private val target: PointerInputChange,
    private val found: AtomicReference<PointerInputChange?>
) : suspend (AwaitPointerEventScope) -> Int? {
    override suspend fun invoke(awaitPointerEvent: AwaitPointerEventScope): Int? {
        while (true) {
            val event = awaitPointerEvent.awaitPointerEvent()
            val ev = event.changes.firstOrNull { it.id == target.id }
            val result = if (ev != null && ev.pressed) {
                if (event.changes.count { it.pressed } <= 1) {
                    // Movement is measured from where the tracked pointer first went down, not
                    // from the previous event.
                    if ((ev.position - target.position).getDistance() > awaitPointerEvent.viewConfiguration.touchSlop) {
                        found.set(ev)
                        1
                    } else {
                        // A null result keeps the loop waiting for the next pointer event.
                        null
                    }
                } else {
                    // A second finger going down ends tracking with 0, so multi-touch gestures are
                    // not taken as a drag.
                    0
                }
            } else {
                0
            }
            if (result != null) return result
        }
    }
}
