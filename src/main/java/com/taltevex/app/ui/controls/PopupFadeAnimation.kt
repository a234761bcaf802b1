package com.taltevex.app.ui.controls

import androidx.compose.a.a.b_2
import androidx.compose.a.a.k
import androidx.compose.a.a.o
import androidx.compose.d.aB
import kotlinx.coroutines.CoroutineScope

/** Fades the popup in or out and records in [state] whether it is shown. */
internal class PopupFadeAnimation(
    private val visible: Boolean,
    private val animatable: b_2<Float, o>,
    private val state: aB<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (visible) {
            // Showing snaps straight to full opacity with no tween; only hiding animates, and only
            // if the popup is currently recorded as shown.
            animatable.a(1.0f)
            state.a(true)
        } else if (state.b()) {
            // Fade-out lasts 90 ms; the shown flag clears after the fade finishes so the popup
            // stays composed while fading.
            val spec = k.a(90)
            animatable.a(0.0f, spec)
            state.a(false)
        }
    }
}
