/*
 * Turns horizontal drags into a swipe progress clamped to 0..1, where a drag across the full
 * element width adds 1; on release it calls onCancel or animates back over 180 ms.
 */
package com.taltevex.app.ui.sing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drives the swipe progress from horizontal drags and settles or commits it on release. */
internal class SwipeDragHandler(
    private val scope: CoroutineScope,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val onCancel: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Reset on each drag start, so release velocity covers only the current drag.
        val velocityTracker = VelocityTracker()
        // Launched in the outer scope because the drag callbacks cannot suspend; also used when
        // the drag is cancelled.
        val reset = { scope.launch { progress.animateTo(0f, tween(180)) } }
        detectHorizontalDragGestures(
            { velocityTracker.resetTracking() },
            {
                // Commit when dragged past 30% or flung fast enough, otherwise animate back.
                if (progress.value > 0.3f) onCancel()
                else if (velocityTracker.calculateVelocity().x > 900.dp.toPx()) onCancel()
                else reset()
            },
            { reset() },
            { change, dragAmount ->
                change.consume()
                velocityTracker.addPosition(change.uptimeMillis, change.position)
                scope.launch {
                    // Example: a 54 px step on a 360 px wide element adds 0.15, and clamping keeps
                    // progress within 0..1.
                    progress.snapTo((progress.value + dragAmount / size.width).coerceIn(0f, 1f))
                }
            },
        )
    }
}
