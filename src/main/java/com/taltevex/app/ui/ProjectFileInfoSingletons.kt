/*
 * Holds one icon lambda showing the filled Description icon without a content description, built
 * once and reused by callers.
 */
package com.taltevex.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.material.icons.filled.Description

internal object ProjectFileInfoSingletons {
    val iconContent: @Composable () -> Unit = {
        Icon(Icons.Filled.Description, null)
    }
}
