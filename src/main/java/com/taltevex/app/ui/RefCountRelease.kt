package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult

/** Disposing decrements the state's selection by one. */
internal class RefCountRelease(private val state: ModelListState) : DisposableEffectResult {
    override fun dispose() {
        // No lower bound is applied here, so unbalanced disposals can drive the selection below
        // zero.
        state.selection = state.selection - 1
    }
}
