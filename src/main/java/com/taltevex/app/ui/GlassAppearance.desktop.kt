/*
 * Maps a dark flag onto the desktop system theme for nested content, and reads a JVM property that
 * toggles the glass look.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.LocalSystemTheme
import androidx.compose.ui.SystemTheme

/**
 * Only the exact value "off" disables glass; an unset property returns true.
 */
fun isGlassEnabled(): Boolean {
    return System.getProperty("taltevex.glass") != "off"
}

@OptIn(InternalComposeUiApi::class)
@Composable
fun ProvideGlassAppearance(
    dark: Boolean,
    content: @Composable () -> Unit,
) {
    val appearance = if (dark) {
        SystemTheme.Dark
    } else {
        SystemTheme.Light
    }

    CompositionLocalProvider(
        LocalSystemTheme provides appearance,
        content = content,
    )
}
