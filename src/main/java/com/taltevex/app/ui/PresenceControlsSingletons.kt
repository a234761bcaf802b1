/*
 * Holds one text lambda showing "Original", built once so every caller shares it.
 */
package com.taltevex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PresenceControlsSingletons {
    val originalLabel: @Composable () -> Unit = {
        Text("Original")
    }
}
