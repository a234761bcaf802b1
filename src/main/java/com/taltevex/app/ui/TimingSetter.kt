/*
 * Wraps applyDelayAndEngine in a plain (Int) -> Unit so the timing screen can pass it as a
 * callback.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import com.taltevex.app.data.DeviceChoiceStore

/** Forwards a chosen recording offset to the timing screen's setter. */
internal class TimingSetter(
    private val store: DeviceChoiceStore,
    private val fallbackDevice: String,
    private val engineSource: AudioEngineSource,
    private val measuring: MutableState<Boolean>,
) : (Int) -> Unit {
    /**
     * The offset goes through unchanged, alongside the store, fallback device, engine source and
     * measuring flag captured at construction.
     */
    override fun invoke(offsetMs: Int) {
        applyDelayAndEngine(store, fallbackDevice, engineSource, measuring, offsetMs)
    }
}
