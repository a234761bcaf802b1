package com.taltevex.app.ui.sing

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

// Shared sizes and shapes for the sing UI.
object SingingDimens {
    /**
     * Sizes in dp.
     */
    val toolbarHeight = 56.dp
    val sheetHeight = 100.dp
    val iconPadding = 22.dp
    val iconSize = 28.dp
    val stroke = 2.dp
    val gap = 6.dp
    /**
     * Rounded shape with 16 dp corners.
     */
    val cornerShape = RoundedCornerShape(16.dp)
    val maxWidth = 640.dp
}
