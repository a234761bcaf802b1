package com.taltevex.app.ui.sing

import androidx.compose.ui.graphics.Color

// How a surface is colored: flat, a solid color, or a chosen optional tint.
internal sealed interface SurfaceTint {
    data object Flat : SurfaceTint
    data class Solid(val color: Color) : SurfaceTint
    /**
     * A null tint means no color has been chosen.
     */
    data class Chosen(val tint: Color? = null) : SurfaceTint
}
