package com.taltevex.app.ui

import androidx.compose.d.L
import androidx.lifecycle.D

class LifecycleUnbinder(
    private val lifecycle: D,
) : L {
    /**
     * Runs when this handle is disposed, forwarding once to the lifecycle's b.
     */
    override fun dispose() {
        lifecycle.b()
    }
}
