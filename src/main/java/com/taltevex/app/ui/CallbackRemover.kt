package com.taltevex.app.ui

import androidx.compose.d.L
import com.taltevex.app.AppContainer

class CallbackRemover(
    private val container: AppContainer,
) : L {
    /**
     * Replaces whatever action and callback were set with do-nothing placeholders.
     */
    override fun dispose() {
        container.setAction(NoOpAction)
        container.setCallback(NoOpCallback)
    }
}
