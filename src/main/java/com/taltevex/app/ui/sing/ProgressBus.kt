package com.taltevex.app.ui.sing

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

// Process-wide bus for progress values.
object ProgressBus {
    /**
     * The buffer lets tryEmit succeed with no subscribers suspended; without it, fast updates
     * would be dropped.
     */
    private val progressFlow = MutableSharedFlow<Float>(extraBufferCapacity = 64)
    fun getProgressFlow(): SharedFlow<Float> = progressFlow

    /**
     * Posts a progress value without suspending.
     */
    fun emitProgress(value: Float) {
        // Returns false and drops the value when the 64-slot buffer is full.
        progressFlow.tryEmit(value)
    }
}
