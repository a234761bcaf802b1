package com.taltevex.app.ui.sing

import androidx.compose.b.k.h
import androidx.compose.e.z.f

// Shared sizes and shapes for the sing UI.
object SingingDimens {
    /**
     * Sizes in dp.
     */
    val toolbarHeight = f.d(56)
    val sheetHeight = f.d(100)
    val iconPadding = f.d(22)
    val iconSize = f.d(28)
    val stroke = f.d(2)
    val gap = f.d(6)
    /**
     * Rounded shape with 16 dp corners.
     */
    val cornerShape = h.a(f.d(16))
    val maxWidth = f.d(640)
}
