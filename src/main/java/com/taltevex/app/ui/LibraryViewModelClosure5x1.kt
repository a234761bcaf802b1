package com.taltevex.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class LibraryViewModelClosure5x1(private val model: LibraryViewModel) :
    FlowCollector<Boolean> {
    suspend fun onReadyChanged(value: Boolean) {
        // Only a true value while isBusy is set clears the session; false is ignored.
        if (value && model.isBusy) {
            model.clearSession()
        }
    }

    override suspend fun emit(bool: Boolean) {
        onReadyChanged(bool)
    }
}
