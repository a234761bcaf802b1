/*
 * Holds one reusable OK-label lambda whose RowScope receiver fits a button's content slot.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object BrandSingletons {
    val okButton: @Composable RowScope.() -> Unit = {
        Text("OK")
    }
}
