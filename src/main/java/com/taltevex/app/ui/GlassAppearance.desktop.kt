package com.taltevex.app.ui

import androidx.compose.d.Composable
import androidx.compose.d.CompositionLocalProvider
import androidx.compose.e.y_2
import androidx.compose.e.z_2

fun isGlassEnabled(): Boolean {
    // Glass stays on unless the property is exactly "off"; unset or any other value enables it.
    return System.getProperty("taltevex.glass") != "off"
}

@Composable
fun ProvideGlassAppearance(
    dark: Boolean,
    content: @Composable () -> Unit,
) {
    val appearance = if (dark) {
        y_2.a
    } else {
        y_2.b
    }

    CompositionLocalProvider(
        z_2.a().b(appearance),
        content = content,
    )
}
