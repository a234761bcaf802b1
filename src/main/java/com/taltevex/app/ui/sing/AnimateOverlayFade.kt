/*
 * Coroutine body that shows an overlay by animating its opacity, then may pause playback, then
 * passes false to setEnabled with the shared enabled state.
 */
package com.taltevex.app.ui.sing

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Fades the overlay in from 0 to 1, then clears [enabledState]. */
internal class AnimateOverlayFade(
    private val overlayFade: Animatable<Float, AnimationVector1D>,
    private val model: SingViewModel,
    private val enabledState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Snapping to 0 first restarts the fade from transparent, even if an earlier run left the
        // value at 1 or partway.
        overlayFade.snapTo(0f)
        // This suspends for the full 240 ms, so the steps below run only after the overlay is
        // fully shown; if the coroutine is cancelled here, they are skipped.
        overlayFade.animateTo(1f, tween(durationMillis = 240))
        // Playback is paused only when a singing value exists and recording is armed.
        if (model.singing != null && model.isRecordArmed) {
            model.pausePlayback()
        }
        setEnabled(enabledState, false)
    }
}
