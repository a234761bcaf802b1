package com.taltevex.app.ui

import androidx.lifecycle.ViewModelStore
import androidx.compose.runtime.DisposableEffectResult

class LifecycleUnbinder(
    private val lifecycle: ViewModelStore,
) : DisposableEffectResult {
    /**
     * Runs when this handle is disposed, forwarding once to the lifecycle's clear.
     */
    override fun dispose() {
        lifecycle.clear()
    }
}
