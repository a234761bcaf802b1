/*
 * Bundles a start point, a RollView anchor and a packed Size into one immutable value.
 */
package com.taltevex.app.ui.sing

import androidx.compose.ui.geometry.Size

private class LayoutSpec(
    val startX: Float,
    val startY: Float,
    val anchor: RollView,
    val packedSize: Size,
)
