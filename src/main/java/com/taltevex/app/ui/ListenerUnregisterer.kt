/*
 * Disposal callback that replaces the title, message, action and error handlers on the app
 * services with objects that ignore their input.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppServices
import androidx.compose.runtime.DisposableEffectResult

class ListenerUnregisterer(private val container: AppServices) : DisposableEffectResult {
    override fun dispose() {
        container.setOnTitle(NoOpStringConsumerB)
        container.setOnMessage(NoOpStringConsumerC)
        container.setOnAction(NoOpActionB)
        container.setOnError(NoOpStringConsumerD)
    }
}
