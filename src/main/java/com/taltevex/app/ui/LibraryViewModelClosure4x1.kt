/*
 * Reloads the model's songs each time the collected flow emits; emit only forwards to onRefresh.
 */
package com.taltevex.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class LibraryViewModelClosure4x1(private val model: LibraryViewModel) :
    FlowCollector<Unit> {
    suspend fun onRefresh(value: Unit) {
        model.reloadSongs()
    }

    override suspend fun emit(unit: Unit) {
        onRefresh(unit)
    }
}
