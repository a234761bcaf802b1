/*
 * Stores composable label lambdas as object fields, so each is created once and reused.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AudioDevicesSingletons {
    /**
     * The RowScope receiver lets this be passed as a Material 3 button's content.
     */
    val doneButton: @Composable RowScope.() -> Unit = {
        Text("Done")
    }

    val refreshButton: @Composable RowScope.() -> Unit = {
        Text("Refresh devices")
    }

    val microphoneTitle: @Composable () -> Unit = {
        Text("Microphone & audio")
    }
}
