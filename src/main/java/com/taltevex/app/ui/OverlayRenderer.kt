package com.taltevex.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope

/** Fills the whole draw area with [overlay] through a dithered paint. */
internal fun DrawScope.drawOverlay(
    overlay: Brush,
) {
    val canvas = drawContext.canvas
    val paint = Paint()
    // Passing size lets a gradient span the whole area; alpha 1f keeps it opaque.
    overlay.applyTo(size, paint, 1f)
    paint.enableDither()
    // Starts at the origin and spans the full size, so nothing is left unfilled.
    canvas.drawRect(Rect(Offset.Zero, size), paint)
}
