package com.taltevex.app.ui

import androidx.compose.foundation.LocalContextMenuRepresentation
import androidx.compose.foundation.text.LocalTextContextMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

// Control + letter shortcut labels and the app's text context menu for Compose windows.

private val isMac = (System.getProperty("os.name") ?: "").startsWith("Mac")

/** The platform's shortcut modifier, spelled the way this OS shows it. */
private fun ctrlOrCmdLabel(letter: Char): String =
    if (isMac) "\u2318$letter" else "Ctrl+$letter"

/** "Ctrl+N" / "⌘N" for this platform. */
fun shortcut(letter: Char): String = ctrlOrCmdLabel(letter)

/**
 * Provides the app's text context menu and a context menu representation drawn in the
 * current app colors to [content].
 */
@Composable
fun TextMenus(content: @Composable () -> Unit) {
    // Read on each composition, so a palette switch reaches the menu without reopening the window.
    val colors = localTaltevexColors.current
    // Rebuilt only when the palette changes, keeping one menu instance across recompositions.
    val clipboard = remember(colors) { PaletteMenu(colors) }
    CompositionLocalProvider(
        LocalTextContextMenu provides AppTextContextMenu,
        LocalContextMenuRepresentation provides clipboard,
        content = content,
    )
}
