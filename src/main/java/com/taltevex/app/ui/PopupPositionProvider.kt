package com.taltevex.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class OffsetPopupPositionProvider(
    private val offset: Offset,
    private val gap: Int
) : PopupPositionProvider {
    /** Places the popup at [offset], clamped horizontally so it stays inside
     * the window. Prefers [gap] pixels below the offset and falls back to
     * above it when the popup would not fit below.
     *
     * [gap] is in pixels. */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupSize: IntSize
    ): IntOffset {
        // Keep the popup from overflowing the right edge of the window.
        val maxX = (windowSize.width - popupSize.width).coerceAtLeast(0)
        // maxX is never below zero, so a popup wider than the window is pinned to the left edge
        // rather than given an empty range.
        val x = offset.x.toInt().coerceIn(0, maxX)
        // Prefer BELOW the offset.
        val belowY = offset.y.toInt() + gap
        // Above, only half the gap is used, e.g. a gap of 16 leaves 8 pixels between the offset
        // and the popup bottom.
        val aboveY = offset.y.toInt() - gap / 2 - popupSize.height
        // The fallback is clamped to the top edge, so a popup too tall for either side can still
        // cover the offset.
        val y = if (belowY + popupSize.height <= windowSize.height) belowY else aboveY.coerceAtLeast(0)
        return IntOffset(x, y)
    }
}
