package com.taltevex.app.ui.controls

import androidx.compose.e.C.u
import androidx.compose.e.z.m
import androidx.compose.e.z.o
import androidx.compose.e.z.s

/** Clamps popup offset inside window margins and exposes whether the popup opens above its anchor. */
internal class PopupPositionProvider(
    private val offsetX: Int,
    private val offsetY: Int,
    private val margin: Int,
    private val opensAbove: (Boolean) -> Unit,
) : u {
    override fun a(
        anchor: o,
        windowSize: Long,
        layoutDirection: s,
        popupSize: Long,
    ): Long {
        var x = anchor.a + offsetX
        // Align to the anchor's right edge instead when the popup would run past the right margin.
        if (x + (popupSize shr 32).toInt() > (windowSize shr 32).toInt() - margin) {
            // Mirrors the offset, so the popup's right edge sits offsetX left of the anchor's
            // right edge.
            x = anchor.c - (popupSize shr 32).toInt() - offsetX
        }
        // Decide the direction before clamping Y, so a popup that can't fit below
        // opens upward with its bottom edge just above the anchor.
        val belowY = anchor.d + offsetY
        val aboveBoundsY = (windowSize and 0xffff_ffffL).toInt()
        // True means the popup fits below the anchor within the bottom margin, e.g. anchor bottom
        // 500, offset 8, height 200, window 800, margin 16: 708 <= 784.
        val open =
            belowY + (popupSize and 0xffff_ffffL).toInt() <= aboveBoundsY - margin
        // Reported before clamping, so callers learn the chosen side even if clamping later moves
        // the popup.
        opensAbove(!open)
        var y = if (open) belowY else anchor.b - (popupSize and 0xffff_ffffL).toInt() - offsetY

        val windowWidth = (windowSize shr 32).toInt()
        val windowHeight = (windowSize and 0xffff_ffffL).toInt()
        val popupWidth = (popupSize shr 32).toInt()
        val popupHeight = (popupSize and 0xffff_ffffL).toInt()
        // When the popup is wider than the window minus margins, the upper bound falls back to
        // margin, so the left margin wins; the lower bound never exceeds the window size.
        x = x.coerceIn(margin.coerceAtMost(windowWidth), maxOf(margin, windowWidth - popupWidth - margin))
        y = y.coerceIn(margin.coerceAtMost(windowHeight), maxOf(margin, windowHeight - popupHeight - margin))
        // Packs x high and y low; masking y keeps a negative value from overwriting the x bits.
        return m.e((x.toLong() shl 32) or (y.toLong() and 0xffff_ffffL))
    }
}
