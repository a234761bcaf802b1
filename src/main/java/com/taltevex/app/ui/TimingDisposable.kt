package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult

/** Disposes the timing engine when the screen leaves the composition. */
class TimingDisposable(private val engine: AudioEngineSource) : DisposableEffectResult {
    /**
     * Releasing the engine here stops it from outliving the screen that created it.
     */
    override fun dispose() {
        engine.close()
    }
}
