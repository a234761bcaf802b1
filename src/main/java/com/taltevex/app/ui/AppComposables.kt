/*
 * Keeps one shared composable lambda that renders a fixed update-required message.
 */
package com.taltevex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AppComposables {
    val updateLambda: @Composable () -> Unit = {
        Text("Update Tunevale to go on")
    }
}
