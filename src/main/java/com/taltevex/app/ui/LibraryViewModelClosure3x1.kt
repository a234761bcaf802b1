/*
 * Clears the model's session for each emitted string; the string's value is ignored.
 */
package com.taltevex.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class LibraryViewModelClosure3x1(private val model: LibraryViewModel) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.clearSession()
    }
}
