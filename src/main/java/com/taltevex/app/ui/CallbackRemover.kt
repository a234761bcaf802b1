/*
 * Disposable effect result whose dispose swaps the container's action and callback for no-op
 * objects.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import androidx.compose.runtime.DisposableEffectResult

class CallbackRemover(
    private val container: AppContainer,
) : DisposableEffectResult {
    override fun dispose() {
        container.setAction(NoOpAction)
        container.setCallback(NoOpCallback)
    }
}
