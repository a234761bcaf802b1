package com.taltevex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Holds the currently simulated device size as observable state. */
internal object ViewportState {
    /**
     * Backed by Compose state so readers recompose when the size changes; it starts at Desktop.
     */
    private val state: MutableState<DeviceSize> = mutableStateOf(DeviceSize.Desktop)
    var viewport: DeviceSize
        get() = state.value
        set(value) {
            state.value = value
        }
}
