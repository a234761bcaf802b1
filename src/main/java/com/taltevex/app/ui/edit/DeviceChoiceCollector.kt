/*
 * Flow collector that pushes each device choice into the model's engine, setting output and input
 * ids before handing the engine to the store's applyTo.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.DeviceChoice
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceChoiceCollector(
    private val model: EditorViewModel,
) : FlowCollector<DeviceChoice> {
    override suspend fun emit(value: DeviceChoice) {
        collectChoice(value)
    }

    suspend fun collectChoice(choice: DeviceChoice) {
        // With no engine, all three steps are skipped.
        model.engine?.setOutputDevice(choice.output?.id)
        model.engine?.setInputDevice(choice.input?.id)
        model.engine?.let { model.deviceChoiceStore.applyTo(it) }
    }
}
