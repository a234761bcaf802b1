@file:OptIn(ExperimentalFoundationApi::class)

package com.taltevex.app.ui

import androidx.compose.foundation.ContextMenuRepresentation
import androidx.compose.foundation.DefaultContextMenuRepresentation
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.text.TextContextMenu

/** Context menus drawn in the palette's surface, text and overlay colours. */
fun PaletteMenu(colors: ThemeColors): ContextMenuRepresentation =
    DefaultContextMenuRepresentation(colors.surface, colors.text, colors.overlay.copy(alpha = 0.08f))

/** The text fields' context menu (cut, copy, paste, select all). */
val AppTextContextMenu: TextContextMenu get() = TextContextMenu.Default
