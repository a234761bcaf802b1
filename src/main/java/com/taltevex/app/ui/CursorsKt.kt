/*
 * Wraps AWT cursors as Compose pointer icons for resizing and moving.
 */
package com.taltevex.app.ui

import androidx.compose.ui.input.pointer.PointerIcon
import java.awt.Cursor

/**
 * True yields the east-resize cursor; false yields the north-resize one.
 */
fun resizeCursor(vertical: Boolean): PointerIcon =
    PointerIcon(Cursor(if (vertical) Cursor.E_RESIZE_CURSOR else Cursor.N_RESIZE_CURSOR))

fun moveCursor(): PointerIcon =
    PointerIcon(Cursor(Cursor.MOVE_CURSOR))
