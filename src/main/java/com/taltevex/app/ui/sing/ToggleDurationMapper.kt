package com.taltevex.app.ui.sing

import androidx.compose.ui.graphics.Color
import com.taltevex.app.ui.ThemeColors

/** Maps the toggle state to one of two theme values. */
internal class ToggleDurationMapper(val themeColors: ThemeColors) : (Boolean) -> Color {
    fun pickDuration(z: Boolean) = if (z) themeColors.toggleOnColor() else themeColors.toggleOffColor()

    /**
     * The chosen theme value becomes the color result; the argument alone decides which.
     */
    override fun invoke(p1: Boolean) = pickDuration(p1)
}
