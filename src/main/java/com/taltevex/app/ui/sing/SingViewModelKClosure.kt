/*
 * Applies each emitted device choice to the current engine, if there is one: it sets the output
 * device ID, then the input device ID, then calls the file store's applyTo on it.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.data.DeviceChoice
import kotlinx.coroutines.flow.FlowCollector

internal class SingViewModelKClosure(private val model: SingViewModel) : FlowCollector<DeviceChoice> {
    override suspend fun emit(value: DeviceChoice) {
        model.engine?.setOutputDevice(value.output?.id)
        model.engine?.setInputDevice(value.input?.id)
        model.engine?.let { engine -> model.fileStore.applyTo(engine) }
    }
}
