/*
 * Runs as a suspend block: showing snaps opacity to full at once and sets the shown flag, while
 * hiding fades out only if the flag is still true, so a repeated hide does nothing.
 */
package com.taltevex.app.ui.controls

import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Fades the popup in or out and records in [state] whether it is shown. */
internal class PopupFadeAnimation(
    private val visible: Boolean,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val state: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (visible) {
            animatable.snapTo(1.0f)
            state.value = true
        } else if (state.value) {
            val spec = tween<Float>(90)
            // The flag turns false only after this 90 ms fade ends, so the popup stays shown while
            // it fades.
            animatable.animateTo(0.0f, spec)
            state.value = false
        }
    }
}
