package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Effect that decrements the counter on dispose.
 */
class CounterReleaseEffect(private val counter: CounterState) : DisposableEffectResult {

    override fun dispose() {
        // Each disposal lowers the count by one; nothing here stops it from going below zero.
        counter.count = counter.count - 1
    }
}
