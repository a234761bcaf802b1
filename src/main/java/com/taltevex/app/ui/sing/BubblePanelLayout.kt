package com.taltevex.app.ui.sing

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.ranges.coerceIn

/**
 * Places a popup [yOffset] pixels above its anchor, horizontally centered on
 * it or, for [Alignment.CenterEnd], aligned with its right edge. The result
 * is clamped to the window, allowing [gap] pixels of overhang on each side.
 */
internal class BubblePanelLayout(
    private val alignment: Alignment,
    private val yOffset: Int,
    private val gap: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val x = if (alignment == Alignment.CenterEnd) {
            // Right edge lined up with the anchor's right edge, pushed out by the gap.
            anchorBounds.right - popupContentSize.width + gap
        } else {
            // Horizontally centered on the anchor.
            anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
        }
        // The popup's bottom edge sits yOffset pixels above the anchor's top.
        val y = anchorBounds.top - yOffset - popupContentSize.height
        // The upper bound is floored at -gap because coerceIn throws when max is below min, as it
        // would for a popup wider than the window plus both gaps. E.g. window 300, popup 60, gap 8
        // allows x in -8..248.
        return IntOffset(
            x = x.coerceIn(-gap, (windowSize.width - popupContentSize.width + gap).coerceAtLeast(-gap)),
            y = y.coerceIn(-gap, (windowSize.height - popupContentSize.height + gap).coerceAtLeast(-gap)),
        )
    }
}
