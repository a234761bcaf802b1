package com.taltevex.app.ui.controls

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

/** Clamps popup offset inside window margins and exposes whether the popup opens above its anchor. */
internal class PopupPositionProvider(
    private val offsetX: Int,
    private val offsetY: Int,
    private val margin: Int,
    private val opensAbove: (Boolean) -> Unit,
) : androidx.compose.ui.window.PopupPositionProvider {
    override fun calculatePosition(
        anchor: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupSize: IntSize,
    ): IntOffset {
        var x = anchor.left + offsetX
        // Align to the anchor's right edge instead when the popup would run past the right margin.
        if (x + popupSize.width > windowSize.width - margin) {
            // Mirrors the offset, so the popup's right edge sits offsetX left of the anchor's
            // right edge.
            x = anchor.right - popupSize.width - offsetX
        }
        // Decide the direction before clamping Y, so a popup that can't fit below
        // opens upward with its bottom edge just above the anchor.
        val belowY = anchor.bottom + offsetY
        val aboveBoundsY = windowSize.height
        // True means the popup fits below the anchor within the bottom margin, e.g. anchor bottom
        // 500, offset 8, height 200, window 800, margin 16: 708 <= 784.
        val open =
            belowY + popupSize.height <= aboveBoundsY - margin
        // Reported before clamping, so callers learn the chosen side even if clamping later moves
        // the popup.
        opensAbove(!open)
        var y = if (open) belowY else anchor.top - popupSize.height - offsetY

        val windowWidth = windowSize.width
        val windowHeight = windowSize.height
        val popupWidth = popupSize.width
        val popupHeight = popupSize.height
        // When the popup is wider than the window minus margins, the upper bound falls back to
        // margin, so the left margin wins; the lower bound never exceeds the window size.
        x = x.coerceIn(margin.coerceAtMost(windowWidth), maxOf(margin, windowWidth - popupWidth - margin))
        y = y.coerceIn(margin.coerceAtMost(windowHeight), maxOf(margin, windowHeight - popupHeight - margin))
        return IntOffset(x, y)
    }
}
