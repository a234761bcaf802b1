package com.taltevex.app.ui.edit

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.roundToInt

/**
 * Centres the popup on the anchor's centre, clamped horizontally to the margins, and places it
 * below the anchor unless it would overflow the window bottom while fitting above.
 */
internal class AnchorPositionProvider(
    private val anchor: Rect,
    private val gap: Int,
    private val margin: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val left = anchorBounds.left + anchor.center.x
        // E.g. left 100 and popup width 60 give 70.
        val centred = (left - popupContentSize.width / 2f).roundToInt()
        // The upper bound is raised to margin so a popup wider than the window still gets a valid
        // range.
        val x = centred.coerceIn(margin,
            (windowSize.width - popupContentSize.width - margin).coerceAtLeast(margin))
        val below = (anchorBounds.top + anchor.bottom).roundToInt() + gap
        val above = (anchorBounds.top + anchor.top).roundToInt() - gap - popupContentSize.height
        // Flips above only when below overflows and above still clears the top margin.
        val y = if (below + popupContentSize.height > windowSize.height - margin
            && above >= margin) above else below
        // y is clamped to at least margin.
        return IntOffset(x, y.coerceAtLeast(margin))
    }
}
