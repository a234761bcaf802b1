package com.taltevex.app.ui

import androidx.compose.d.L
import com.taltevex.app.AppServices

class ListenerUnregisterer(private val container: AppServices) : L {
    /**
     * Swaps all four callbacks for no-ops so the container stops calling into disposed UI.
     */
    override fun dispose() {
        container.setOnTitle(NoOpStringConsumerB)
        container.setOnMessage(NoOpStringConsumerC)
        container.setOnAction(NoOpActionB)
        container.setOnError(NoOpStringConsumerD)
    }
}
