package com.taltevex.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared icon lambda without a content description, so screen readers skip it.
 */
internal object ProjectFileInfoSingletons {
    val iconContent: @Composable () -> Unit = {
        Icon(androidx.compose.c.a.b.y.a(Icons.Filled), null)
    }
}
