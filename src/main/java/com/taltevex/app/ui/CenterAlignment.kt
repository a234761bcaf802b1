package com.taltevex.app.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

private object CenterAlignment : PopupPositionProvider {
    /** Centers the popup horizontally over the anchor and aligns its bottom
     * edge with the anchor's bottom edge. */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupSize: IntSize
    ): IntOffset {
        // Neither coordinate is clamped to the window, so a popup wider than the anchor near an
        // edge can extend off-screen.
        val anchorMidX = anchorBounds.center.x
        val x = anchorMidX - popupSize.width / 2
        // A popup taller than the anchor extends above the anchor's top edge.
        val y = anchorBounds.bottom - popupSize.height
        return IntOffset(x, y)
    }
}
