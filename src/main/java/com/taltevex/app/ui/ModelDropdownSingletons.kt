/*
 * Holds row content for a model dropdown as object properties, so each lambda is built once and
 * the same instance goes into every RowScope slot.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ModelDropdownSingletons {
    /**
     * Shows a 16 dp icon with a null description, then 12 sp text padded 6 dp from it.
     */
    val stopButtonContent: @Composable RowScope.() -> Unit = {
        Icon(androidx.compose.c.a.b.aj.a(Icons.Filled), null, Modifier.size(16.dp))
        Text("Stop", Modifier.padding(start = 6.dp), fontSize = 12.sp)
    }

    val proLabel: @Composable RowScope.() -> Unit = {
        Text("★ Pro")
    }
}
