/*
 * Keeps the plugins screen's button contents as single lambda instances passed into RowScope
 * slots. Remove and Keep are plain text, while Stop and Reinstall pair a 16 dp icon with 13 sp
 * text.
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
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop

internal object PluginsScreenSingletons {
    val removeLabel: @Composable RowScope.() -> Unit = {
        Text("Remove")
    }

    val keepLabel: @Composable RowScope.() -> Unit = {
        Text("Keep")
    }

    /**
     * The icon has a null description, so the Stop text beside it carries the button's meaning for
     * screen readers.
     */
    val stopButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Stop, null, Modifier.size(16.dp))
        Text("Stop", Modifier.padding(start = 6.dp), fontSize = 13.sp)
    }

    /**
     * Same layout as Stop: 6 dp of start padding separates the text from the refresh icon.
     */
    val reinstallButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Refresh, null, Modifier.size(16.dp))
        Text("Reinstall", Modifier.padding(start = 6.dp), fontSize = 13.sp)
    }
}
