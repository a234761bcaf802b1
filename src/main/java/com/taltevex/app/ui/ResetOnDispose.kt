package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Effect to reset panel state on dispose.
 */
internal class ResetOnDispose(private val state: ModelPanelState) : DisposableEffectResult {

    override fun dispose() {
        // Disposal leaves the panel expanded, not collapsed.
        state.expanded = true
    }
}
