/*
 * Fades a label out, swaps its text to the current singing id, then shows the label again, all
 * within one suspend call.
 */
package com.taltevex.app.ui.sing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class GuideFadeAnimation(
    private val enabled: Boolean,
    private val animation: Animatable<Float, AnimationVector1D>,
    private val model: SingViewModel,
    private val labelState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When disabled, the block returns at once and leaves both the animation value and the
        // text as they were.
        if (!enabled) return
        animation.animateTo(0f, tween(280))
        val singing = model.singing
        // The text changes while the animation sits at 0, so the swap is hidden; the id may be
        // null when nothing is singing.
        setText(labelState, singing?.id)
        // Snapping rather than animating makes the new text appear at full value immediately, with
        // no fade-in.
        animation.snapTo(1f)
    }
}
