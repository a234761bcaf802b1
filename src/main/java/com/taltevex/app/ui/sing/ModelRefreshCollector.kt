/*
 * Clears the SingViewModel session each time the collected flow emits, ignoring the Unit value.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.flow.FlowCollector

internal class ModelRefreshCollector(
    private val viewModel: SingViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.clearSession()
    }
}
