package com.taltevex.app.ui.edit

import kotlin.math.roundToInt

/**
 * Centres the popup on the anchor's left edge, clamped horizontally to the margins, and places it
 * below the anchor unless it would overflow the window bottom while fitting above.
 */
internal class AnchorPositionProvider(
    private val anchor: androidx.compose.e.h.g,
    private val gap: Int,
    private val margin: Int,
) : androidx.compose.e.C.u {
    override fun a(
        anchorBounds: androidx.compose.e.z.o,
        windowSize: Long,
        layoutDirection: androidx.compose.e.z.s,
        popupContentSize: Long,
    ): Long {
        // Sizes and offsets pack width or x in the high 32 bits and height or y in the low 32
        // bits.
        val left = anchorBounds.a() + Float.fromBits((anchor.j() shr 32).toInt())
        // E.g. left 100 and popup width 60 give 70.
        val centred = (left - (popupContentSize shr 32).toInt() / 2f).roundToInt()
        // The upper bound is raised to margin so a popup wider than the window still gets a valid
        // range.
        val x = centred.coerceIn(margin,
            ((windowSize shr 32).toInt() - (popupContentSize shr 32).toInt() - margin).coerceAtLeast(margin))
        val below = (anchorBounds.b() + anchor.d()).roundToInt() + gap
        val above = (anchorBounds.b() + anchor.b()).roundToInt() - gap - (popupContentSize and 0xFFFFFFFFL).toInt()
        // Flips above only when below overflows and above still clears the top margin.
        val y = if (below + (popupContentSize and 0xFFFFFFFFL).toInt() > (windowSize and 0xFFFFFFFFL).toInt() - margin
            && above >= margin) above else below
        // y is clamped to at least margin before being packed back into one Long.
        return androidx.compose.e.z.m.e((x.toLong() shl 32) or (y.coerceAtLeast(margin).toLong() and 0xFFFFFFFFL))
    }
}
