package com.taltevex.app.ui.share

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.getDarkScheme
import com.taltevex.app.ui.measureLogo
import kotlin.Pair
import kotlin.Unit

object ShareCardRenderer {
    private val defaultPalette: ThemeColors = getDarkScheme()

    // mode: 0 = text only, 1 / -1 = arrow up / down, anything else = tick; mode 2 also outlines the pill.
    fun drawLabel(
        f: DrawScope, text: String, mode: Int, c: Rect, textZone: Rect,
        textCentreX: Float, unit: Float, measurer: TextMeasurer,
        family: FontFamily, accent: ThemeColors
    ) {
        val tSize = with(f) { unit.toSp() }
        val layout = measurer.measure(text, TextStyle(Color.White, tSize, FontWeight.Bold, fontFamily = family), density = f)
        val padX = unit * 0.54f; val padY = unit * 0.23f
        val iconBox = if (mode == 0) 0f else unit * 0.80f
        val iconGap = if (mode == 0) 0f else unit * 0.31f
        // Width and height come from the text size in whole pixels.
        val width = padX * 2 + layout.size.width + iconGap + iconBox
        val height = padY * 2 + layout.size.height
        // Pill is clamped to textZone with a 2px inset; the maxOf keeps the upper bound from
        // dropping below the lower when the pill is wider than the zone, so it then pins to the
        // left edge.
        val left = (textCentreX - width / 2).coerceIn(textZone.left + 2f, maxOf(textZone.left + 2f, textZone.right - width - 2f))
        // Pill sits a gap of unit * 0.31 above c's top, but never above textZone's top + 2px.
        val top = (c.top - height - unit * 0.31f).coerceAtLeast(textZone.top + 2f)
        val bg = when (mode) { 0 -> Color.White; 2 -> accent.success; else -> accent.score }
        // A radius of height / 2 makes the ends fully round.
        f.drawRoundRect(color = Color.Black.copy(alpha = 0.62f), topLeft = Offset(left, top), size = Size(width, height), cornerRadius = CornerRadius(height / 2, height / 2))
        // Mode 2 strokes an outline over the same pill; drawn before the text so the text stays on
        // top.
        if (mode == 2) f.drawRoundRect(color = accent.success.copy(alpha = 0.9f), topLeft = Offset(left, top), size = Size(width, height), cornerRadius = CornerRadius(height / 2, height / 2), style = Stroke(unit * 0.115f))
        f.drawText(layout, topLeft = Offset(left + padX, top + padY))
        // Text-only labels reserve no icon space (iconBox and iconGap are 0), so nothing follows
        // the text.
        if (mode == 0) return
        val iconLeft = left + padX + layout.size.width + iconGap; val cy = top + height / 2
        val icon = Path()
        if (mode == 1) {
            // Arrow head spans the icon box from 0.15 below to 0.40 above the centre, then the
            // shaft runs from the tip to 0.45 below; mode -1 mirrors these offsets vertically.
            icon.moveTo(iconLeft, cy + iconBox * 0.15f); icon.lineTo(iconLeft + iconBox / 2, cy - iconBox * 0.40f); icon.lineTo(iconLeft + iconBox, cy + iconBox * 0.15f)
            icon.moveTo(iconLeft + iconBox / 2, cy - iconBox * 0.40f); icon.lineTo(iconLeft + iconBox / 2, cy + iconBox * 0.45f)
        } else if (mode == -1) {
            icon.moveTo(iconLeft, cy - iconBox * 0.15f); icon.lineTo(iconLeft + iconBox / 2, cy + iconBox * 0.40f); icon.lineTo(iconLeft + iconBox, cy - iconBox * 0.15f)
            icon.moveTo(iconLeft + iconBox / 2, cy + iconBox * 0.40f); icon.lineTo(iconLeft + iconBox / 2, cy - iconBox * 0.45f)
        } else {
            // Tick: short stroke down-right to 38% of the box width, then a long stroke up to the
            // right edge.
            icon.moveTo(iconLeft, cy); icon.lineTo(iconLeft + iconBox * 0.38f, cy + iconBox * 0.35f); icon.lineTo(iconLeft + iconBox, cy - iconBox * 0.35f)
        }
        f.drawPath(icon, bg, style = Stroke(unit * 0.154f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }

    fun drawScale(
        f: DrawScope, data: SongShareData, pos: Double, c: Rect,
        measurer: TextMeasurer, family: FontFamily, themeColors: ThemeColors?,
        breaks: List<Pair<Double, Boolean>>?,
        scale: Float,
        onScaleCommit: ((Rect, Int) -> Unit)? = null
    ): TimelineMapper {
        // Any palette equal to the default is swapped for the default instance itself, so the
        // identity check below matches it.
        @Suppress("NAME_SHADOWING") val themeColors = (themeColors?.takeIf { it != defaultPalette }) ?: defaultPalette
        val rows = 9; val rowHeight = (c.bottom - c.top) / rows
        val mainSize = (rowHeight * 0.62f).coerceIn(with(f) { 14.sp.toPx() }, with(f) { 22.sp.toPx() })
        val paint = TextPainter(f, measurer, family)
        // Snap the zoom to whole steps of 1.08.
        val startCol = kotlin.math.round((kotlin.math.ln(scale.coerceAtLeast(0.01f).toDouble()).toFloat() / kotlin.math.ln(1.08f.toDouble()).toFloat()).toDouble()).toFloat()
        val referenceWidthDp = 150
        val minCol = (c.right - c.left) / with(f) { referenceWidthDp.dp.toPx() }
        // Target columns per 150dp, kept to 4.5..8, divided by the snapped zoom; e.g. 6 columns at
        // startCol 2 gives 6 / 1.1664 ≈ 5.14.
        val aimScale = minCol.coerceIn(4.5f, 8.0f) / Math.pow(1.08f.toDouble(), startCol.toDouble()).toFloat()
        val isDefaultPalette = themeColors === defaultPalette
        drawChart(f, data, pos, c, isDefaultPalette, paint, sizeFactor(f.size), false, false, rows * 1.0, mainSize, aimScale, minOf(with(f) { 18.dp.toPx() }, rowHeight * 2f), themeColors, breaks, onScaleCommit, false)
        val spread = buildTimeWarpCurve(data, (c.right - c.left) / aimScale, mainSize, paint)
        // Playback mark sits 30% across the chart; the mapper places times relative to it.
        val markLine = c.left + (c.right - c.left) * 0.30f
        val cursorMap = TimelineMapper(spread, markLine)
        val firstSpoken = findNoteAtTime(data, pos, Double.POSITIVE_INFINITY)
        if (firstSpoken != null) {
            val liveGap = findGapBefore(data, firstSpoken, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)
            // The countdown ring appears only once pos has reached the gap before the next note,
            // and it replaces the normal return.
            if (liveGap != null && pos >= liveGap) {
                val ringSize = minOf((c.bottom - c.top) * 0.22f, (c.right - c.left) * 0.12f)
                val ringX = c.left + (c.right - c.left) * 0.15f
                // Ring y is the y of c's centre.
                val ringY = c.center.y
                drawCountdownRing(f, firstSpoken, pos, liveGap, Offset(ringX, ringY), paint, ringSize / 8.0f, true, Int.MAX_VALUE, themeColors)
                return cursorMap
            }
        }
        return cursorMap
    }

    private fun drawValueLabel(f: DrawScope, pos: Offset, size: Float, paint: TextPainter, anyLight: Boolean) {
        val dot = measureLogo(f, pos, size, defaultPalette, !anyLight)
        // The ".com" suffix is drawn only when anyLight is set; it starts just right of the logo
        // width plus a 4% gap.
        if (!anyLight) return
        val brand = paint.layoutText(".com", size * 0.62f, FontWeight.Bold, Color.White.copy(alpha = 0.72f))
        val x = pos.x + dot + size * 0.04f
        val y = pos.y + size * 0.83f - brand.firstBaseline
        f.drawText(brand, topLeft = Offset(x, y))
    }

    private fun drawTickLabel(f: DrawScope, text: String, pos: Offset, size: Float, paint: TextPainter, color: Color): Float {
        val measured = paint.layoutText(text, size, FontWeight.Bold, color)
        // Pill is text width plus 0.6 × size padding each side, and extends leftward from pos's x;
        // its width is returned so callers can stack labels.
        val pillWidth = measured.size.width + size * 1.2f
        val dim = size * 1.7f
        val pillColor = Color(3004239131L)
        val x = pos.x
        val y = pos.y
        f.drawRoundRect(color = pillColor, topLeft = Offset(x - pillWidth, y), size = Size(pillWidth, dim), cornerRadius = CornerRadius(dim / 2, dim / 2))
        val textX = x - pillWidth + size * 0.6f
        val textY = y + (dim - measured.size.height) / 2
        f.drawText(measured, topLeft = Offset(textX, textY))
        return pillWidth
    }

}
