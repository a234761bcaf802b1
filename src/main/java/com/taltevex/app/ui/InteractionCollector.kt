/*
 * Loops forever over Initial-pass pointer events, toggling hover visibility and clearing the
 * shared holder value based on whether it belongs to this token.
 */
package com.taltevex.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

// Tracks hover state for the token and stores the offset derived from the first pointer change.
internal suspend fun AwaitPointerEventScope.collectInteractions(
    token: Any,
    visible: MutableState<Boolean>,
    offsets: Array<Offset>,
) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val eventType = event.type
        when {
            eventType == PointerEventType.Enter -> {
                visible.value = true
                // On enter, a holder value set by a different token is cleared, while this token's
                // own value is kept.
                if (SharedStateHolder.getValue() !== token) {
                    SharedStateHolder.setValue(null)
                }
            }

            eventType == PointerEventType.Exit -> visible.value = false
            eventType == PointerEventType.Press -> {
                visible.value = false
                if (SharedStateHolder.getValue() === token) {
                    SharedStateHolder.setValue(null)
                }
            }
        }
        // Events without changes skip the update; otherwise offsets[0] becomes offsets[1] minus
        // the first change's position, e.g. (100,50) - (30,20) = (70,30).
        val change = event.changes.firstOrNull() ?: continue
        offsets[0] = offsets[1] - change.position
    }
}
