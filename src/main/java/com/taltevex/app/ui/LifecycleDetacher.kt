package com.taltevex.app.ui

import androidx.compose.d.L
import androidx.lifecycle.D

class LifecycleDetacher(
    private val lifecycle: D,
) : L {
    /**
     * Same as LifecycleUnbinder: disposing calls b on the held lifecycle.
     */
    override fun dispose() {
        lifecycle.b()
    }
}
