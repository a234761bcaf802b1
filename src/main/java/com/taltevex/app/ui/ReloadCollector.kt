/*
 * Flow collector that calls the container's reload once for each emitted Unit value.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import kotlinx.coroutines.flow.FlowCollector

internal class ReloadCollector(
    private val container: AppContainer,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        container.reload()
    }
}
