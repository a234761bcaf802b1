package com.taltevex.app.ui.share

import androidx.compose.e.h.g
import androidx.compose.e.i.aG
import androidx.compose.e.i.aH
import androidx.compose.e.i.ax
import androidx.compose.e.i.c.k
import androidx.compose.e.i.o
import androidx.compose.e.y.U
import androidx.compose.e.y.a.u
import androidx.compose.e.y.ab
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.getDarkScheme
import com.taltevex.app.ui.measureLogo
import kotlin.Pair
import kotlin.Unit

object ShareCardRenderer {
    private val defaultPalette: ThemeColors = getDarkScheme()

    // mode: 0 = text only, 1 / -1 = arrow up / down, anything else = tick; mode 2 also outlines the pill.
    fun drawLabel(
        f: androidx.compose.e.i.c.f, text: String, mode: Int, c: g, textZone: g,
        textCentreX: Float, unit: Float, measurer: U,
        family: androidx.compose.e.y.a.f, accent: ThemeColors
    ) {
        val tSize = f.d(unit)
        val layout = measurer.a(text, ab(o.a.b(), tSize, u.a.g(), fontFamily = family), density = f)
        val padX = unit * 0.54f; val padY = unit * 0.23f
        val iconBox = if (mode == 0) 0f else unit * 0.80f
        val iconGap = if (mode == 0) 0f else unit * 0.31f
        // Width and height come from the packed text size: high 32 bits hold width, low 32 bits
        // hold height, each truncated to whole pixels.
        val width = padX * 2 + (layout.c() shr 32).toInt() + iconGap + iconBox
        val height = padY * 2 + (layout.c() and 0xffffffffL).toInt()
        // Pill is clamped to textZone with a 2px inset; the maxOf keeps the upper bound from
        // dropping below the lower when the pill is wider than the zone, so it then pins to the
        // left edge.
        val left = (textCentreX - width / 2).coerceIn(textZone.a() + 2f, maxOf(textZone.a() + 2f, textZone.c() - width - 2f))
        // Pill sits a gap of unit * 0.31 above c's top, but never above textZone's top + 2px.
        val top = (c.b() - height - unit * 0.31f).coerceAtLeast(textZone.b() + 2f)
        val bg = when (mode) { 0 -> o.a.b(); 2 -> accent.v(); else -> accent.s() }
        // Offsets, sizes and corner radii are packed as two Float bit patterns in one Long, x or
        // width high and y or height low; a radius of height / 2 makes the ends fully round.
        f.a(color = o.a(o.a.a(), alpha = 0.62f), topLeft = androidx.compose.e.h.e.e((left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)), size = androidx.compose.e.h.k.f((width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL)), cornerRadius = androidx.compose.e.h.a.c((height / 2).toRawBits().toLong() shl 32 or ((height / 2).toRawBits().toLong() and 0xffffffffL)))
        // Mode 2 strokes an outline over the same pill; drawn before the text so the text stays on
        // top.
        if (mode == 2) f.a(color = o.a(accent.v(), alpha = 0.9f), topLeft = androidx.compose.e.h.e.e((left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)), size = androidx.compose.e.h.k.f((width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL)), cornerRadius = androidx.compose.e.h.a.c((height / 2).toRawBits().toLong() shl 32 or ((height / 2).toRawBits().toLong() and 0xffffffffL)), style = k(unit * 0.115f))
        f.a(layout, topLeft = androidx.compose.e.h.e.e(((left + padX).toRawBits().toLong() shl 32) or ((top + padY).toRawBits().toLong() and 0xffffffffL)))
        // Text-only labels reserve no icon space (iconBox and iconGap are 0), so nothing follows
        // the text.
        if (mode == 0) return
        val iconLeft = left + padX + (layout.c() shr 32).toInt() + iconGap; val cy = top + height / 2
        val icon = ax.a()
        if (mode == 1) {
            // Arrow head spans the icon box from 0.15 below to 0.40 above the centre, then the
            // shaft runs from the tip to 0.45 below; mode -1 mirrors these offsets vertically.
            icon.a(iconLeft, cy + iconBox * 0.15f); icon.c(iconLeft + iconBox / 2, cy - iconBox * 0.40f); icon.c(iconLeft + iconBox, cy + iconBox * 0.15f)
            icon.a(iconLeft + iconBox / 2, cy - iconBox * 0.40f); icon.c(iconLeft + iconBox / 2, cy + iconBox * 0.45f)
        } else if (mode == -1) {
            icon.a(iconLeft, cy - iconBox * 0.15f); icon.c(iconLeft + iconBox / 2, cy + iconBox * 0.40f); icon.c(iconLeft + iconBox, cy - iconBox * 0.15f)
            icon.a(iconLeft + iconBox / 2, cy + iconBox * 0.40f); icon.c(iconLeft + iconBox / 2, cy - iconBox * 0.45f)
        } else {
            // Tick: short stroke down-right to 38% of the box width, then a long stroke up to the
            // right edge.
            icon.a(iconLeft, cy); icon.c(iconLeft + iconBox * 0.38f, cy + iconBox * 0.35f); icon.c(iconLeft + iconBox, cy - iconBox * 0.35f)
        }
        f.a(icon, bg, style = k(unit * 0.154f, cap = aG.a.b(), join = aH.a.b()))
    }

    fun drawScale(
        f: androidx.compose.e.i.c.f, data: SongShareData, pos: Double, c: g,
        measurer: U, family: androidx.compose.e.y.a.f, themeColors: ThemeColors?,
        breaks: List<Pair<Double, Boolean>>?,
        scale: Float,
        onScaleCommit: ((g, Int) -> Unit)? = null
    ): TimelineMapper {
        // Any palette equal to the default is swapped for the default instance itself, so the
        // identity check below matches it.
        @Suppress("NAME_SHADOWING") val themeColors = (themeColors?.takeIf { it != defaultPalette }) ?: defaultPalette
        val rows = 9; val rowHeight = (c.d() - c.b()) / rows
        val mainSize = (rowHeight * 0.62f).coerceIn(f.b_(14.a), f.b_(22.a))
        val paint = TextPainter(f, measurer, family)
        // Snap the zoom to whole steps of 1.08.
        val startCol = kotlin.math.round((kotlin.math.ln(scale.coerceAtLeast(0.01f).toDouble()).toFloat() / kotlin.math.ln(1.08f.toDouble()).toFloat()).toDouble()).toFloat()
        val referenceWidthDp = 150
        val minCol = (c.c() - c.a()) / f.a(referenceWidthDp.f)
        // Target columns per 150dp, kept to 4.5..8, divided by the snapped zoom; e.g. 6 columns at
        // startCol 2 gives 6 / 1.1664 ≈ 5.14.
        val aimScale = minCol.coerceIn(4.5f, 8.0f) / Math.pow(1.08f.toDouble(), startCol.toDouble()).toFloat()
        val isDefaultPalette = themeColors === defaultPalette
        drawChart(f, data, pos, c, isDefaultPalette, paint, sizeFactor(f.g()), false, false, rows * 1.0, mainSize, aimScale, minOf(f.a(18.f), rowHeight * 2f), themeColors, breaks, onScaleCommit, false)
        val spread = buildTimeWarpCurve(data, (c.c() - c.a()) / aimScale, mainSize, paint)
        // Playback mark sits 30% across the chart; the mapper places times relative to it.
        val markLine = c.a() + (c.c() - c.a()) * 0.30f
        val cursorMap = TimelineMapper(spread, markLine)
        val firstSpoken = findNoteAtTime(data, pos, Double.POSITIVE_INFINITY)
        if (firstSpoken != null) {
            val liveGap = findGapBefore(data, firstSpoken, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)
            // The countdown ring appears only once pos has reached the gap before the next note,
            // and it replaces the normal return.
            if (liveGap != null && pos >= liveGap) {
                val ringSize = minOf((c.d() - c.b()) * 0.22f, (c.c() - c.a()) * 0.12f)
                val ringX = c.a() + (c.c() - c.a()) * 0.15f
                // Ring y is the low 32 bits of c.j(), read as a Float.
                val ringY = Float.fromBits((c.j() and 0xffffffffL).toInt())
                drawCountdownRing(f, firstSpoken, pos, liveGap, androidx.compose.e.h.e.e((ringX.toRawBits().toLong() shl 32) or (ringY.toRawBits().toLong() and 0xffffffffL)), paint, ringSize / 8.0f, true, Int.MAX_VALUE, themeColors)
                return cursorMap
            }
        }
        return cursorMap
    }

    private fun drawValueLabel(f: androidx.compose.e.i.c.f, pos: Long, size: Float, paint: TextPainter, anyLight: Boolean) {
        val dot = measureLogo(f, pos, size, defaultPalette, !anyLight)
        // The ".com" suffix is drawn only when anyLight is set; it starts just right of the logo
        // width plus a 4% gap.
        if (!anyLight) return
        val brand = paint.a(".com", size * 0.62f, u.a.g(), o.a(o.a.b(), alpha = 0.72f))
        val x = Float.fromBits((pos shr 32).toInt()) + dot + size * 0.04f
        val y = Float.fromBits((pos and 0xffffffffL).toInt()) + size * 0.83f - brand.d()
        f.a(brand, topLeft = androidx.compose.e.h.e.e((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)))
    }

    private fun drawTickLabel(f: androidx.compose.e.i.c.f, text: String, pos: Long, size: Float, paint: TextPainter, color: Long): Float {
        val measured = paint.a(text, size, u.a.g(), color)
        // Pill is text width plus 0.6 × size padding each side, and extends leftward from pos's x;
        // its width is returned so callers can stack labels.
        val pillWidth = (measured.c() shr 32).toInt() + size * 1.2f
        val dim = size * 1.7f
        val pillColor = androidx.compose.e.i.q.a(3004239131L)
        val x = Float.fromBits((pos shr 32).toInt())
        val y = Float.fromBits((pos and 0xffffffffL).toInt())
        f.a(color = pillColor, topLeft = androidx.compose.e.h.e.e(((x - pillWidth).toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)), size = androidx.compose.e.h.k.f((pillWidth.toRawBits().toLong() shl 32) or (dim.toRawBits().toLong() and 0xffffffffL)), cornerRadius = androidx.compose.e.h.a.c((dim / 2).toRawBits().toLong() shl 32 or ((dim / 2).toRawBits().toLong() and 0xffffffffL)))
        val textX = x - pillWidth + size * 0.6f
        val textY = y + (dim - (measured.c() and 0xffffffffL).toInt()) / 2
        f.a(measured, topLeft = androidx.compose.e.h.e.e((textX.toRawBits().toLong() shl 32) or (textY.toRawBits().toLong() and 0xffffffffL)))
        return pillWidth
    }

}
