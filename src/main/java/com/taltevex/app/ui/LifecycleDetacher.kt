package com.taltevex.app.ui

import androidx.lifecycle.ViewModelStore
import androidx.compose.runtime.DisposableEffectResult

class LifecycleDetacher(
    private val lifecycle: ViewModelStore,
) : DisposableEffectResult {
    /**
     * Same as LifecycleUnbinder: disposing calls clear on the held lifecycle.
     */
    override fun dispose() {
        lifecycle.clear()
    }
}
