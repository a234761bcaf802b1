package com.taltevex.app.ui.share

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.taltevex.app.music.findActiveLine
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.darkScheme
import kotlin.math.ceil
import kotlin.math.roundToInt

private val defaultPalette: ThemeColors = darkScheme()
private val accentColor: Color = Color(0xFFFFD166)

// Draws a ring that empties over each second until the next note, with the time left in its middle.
private fun DrawScope.drawCountdownRing(
    nextNoteStart: Double,
    t: Double,
    startOffset: Double,
    center: Offset,
    painter: ShareTextLayouter,
    scale: Float,
    showWholeGap: Boolean,
    precision: Int = 10,
    palette: ThemeColors = defaultPalette,
) {
    // This is an identity check, so only the shared default palette gets pure white. An equal copy
    // of it uses onSurface.
    val textColor = if (palette === defaultPalette) Color.White else palette.onSurface
    // Unless the whole gap is shown, the countdown only appears during the last three seconds
    val fadeEnd = if (showWholeGap) startOffset else maxOf(startOffset, nextNoteStart - 3.0)
    if (t < fadeEnd) return

    val remaining = nextNoteStart - t
    // This stops drawing at or after the note start, which also keeps remaining positive for the
    // ceil below.
    if (remaining <= 0) return

    // Rounding up keeps "3" on screen until remaining drops to 2.0 or below, so the number never
    // reads 0 while time is left.
    val displaySec = ceil(remaining).toInt()
    // Fraction of the current whole second already elapsed. For example, remaining 2.3 gives
    // displaySec 3 and 0.7 here, so the arc sweeps 360 × 0.3 = 108°.
    val inWindowAnim = (displaySec - remaining).toFloat()
    val inFlash = remaining <= 3.0
    val fadeIn = easeOutCubic(normalizeFraction(t - fadeEnd, 0.0, 0.25).toFloat())
    // The bounds are reversed, so fadeOut changes only over the last 0.15 s before the note.
    val fadeOut = (1 - normalizeFraction(remaining, 0.15, 0.0)).toFloat()
    val opacity = fadeIn * fadeOut
    val ringRadius = 8f * scale
    if (opacity <= 0f) return

    // A layer applies one group opacity so the overlapping circles, arc and text fade together
    // instead of stacking alpha. At full opacity no layer is made, and every saveLayer must meet
    // the restore below.
    val canvas = if (opacity < 1f) drawContext.canvas else null
    if (canvas != null) {
        canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { this.alpha = opacity })
    }

    drawCircle(
        color = if (palette === defaultPalette) Color(0xB3110D1B) else palette.surface.copy(alpha = 0.9f),
        radius = ringRadius,
        center = center,
    )

    drawCircle(
        color = textColor.copy(alpha = 0.15f),
        radius = ringRadius,
        center = center,
        style = Stroke(width = 0.6f * scale),
    )

    val activeColor = if (inFlash) palette.accent else textColor.copy(alpha = 0.45f)
    drawArc(
        color = activeColor,
        startAngle = -90f,
        sweepAngle = 360f * (1 - inWindowAnim),
        useCenter = false,
        topLeft = Offset(x = center.x - ringRadius, y = center.y - ringRadius),
        size = Size(ringRadius * 2, ringRadius * 2),
        style = Stroke(width = 0.6f * scale, cap = StrokeCap.Round),
    )

    val display = if (inFlash) {
        painter.layoutText(
            displaySec.toString(),
            9f * scale,
            FontWeight.Bold,
            textColor,
        )
    } else {
        painter.layoutText(
            formatDuration(remaining, precision),
            4.6f * scale,
            FontWeight.SemiBold,
            textColor.copy(alpha = 0.85f),
        )
    }

    val textScale = if (inFlash) {
        // Each flashing second the digit pops in at 1.35× and settles to 1× within the first 0.3
        // of that second.
        1.35f - 0.35f * easeOutBack(normalizeFraction(inWindowAnim.toDouble(), 0.0, 0.3).toFloat())
    } else {
        1f
    }
    withTransform({ scale(scaleX = textScale, scaleY = textScale, pivot = center) }) {
        drawText(
            textLayoutResult = display,
            topLeft = Offset(
                x = center.x - display.size.width / 2f,
                y = center.y - display.size.height / 2f,
            ),
            alpha = easeOutCubic(normalizeFraction(inWindowAnim.toDouble(), 0.0, 0.12).toFloat()),
        )
    }
    canvas?.restore()
}

private fun scaleFactor(compact: Boolean): Float {
    return if (compact) 4.4f else 5.6f
}

// Fills the rect with the image, cropped to cover it, optionally darkened on top.
private fun DrawScope.drawFittedImage(
    image: ImageBitmap?,
    rect: Rect,
    focusY: Float = rect.center.y,
    dimmed: Boolean = true,
) {
    clipRect(rect.left, rect.top, rect.right, rect.bottom) {
        drawRect(color = Color(0xFF1E1838), topLeft = rect.topLeft, size = rect.size)
        // A zero-sized image would divide by zero in the scale, so only the background and dim
        // layer are drawn then.
        if (image != null && image.width > 0 && image.height > 0) {
            // Cover scaling uses the larger ratio so both sides reach the rect. A 100×50 rect and
            // a 200×200 image give s = 0.5, a 100×100 draw, and dy clamped between top − 50 and
            // top.
            val s = maxOf(rect.width / image.width, rect.height / image.height)
            val drawW = image.width * s
            val drawH = image.height * s
            val dx = rect.left + (rect.width - drawW) / 2
            // Centers the image on focusY while keeping the rect fully covered
            val dy = (focusY - drawH / 2).coerceIn(minOf(rect.bottom - drawH, rect.top), rect.top)

            drawImage(
                image = image,
                dstOffset = IntOffset(dx.roundToInt(), dy.roundToInt()),
                dstSize = IntSize(drawW.roundToInt(), drawH.roundToInt()),
                filterQuality = FilterQuality.Medium,
            )
        }

        if (dimmed) {
            drawRect(
                color = Color.Black.copy(alpha = 0.6f),
                topLeft = rect.topLeft,
                size = rect.size,
            )
        }
    }
}

private fun DrawScope.drawLyricLine(
    items: SongShareData,
    t: Double,
    rect: Rect,
    fontScale: Float,
    painter: ShareTextLayouter,
) {
    val active = findActiveLine(items.lines, t) ?: return
    val line = items.lines[active.index]
    val progress = active.progress
    val style = FontWeight.Bold
    val maxWidth = rect.width * 0.82f
    val (text, wordLayouts) = layoutLyricLine(line, fontScale, style, maxWidth, painter)

    val boxPadH = fontScale * 0.7f
    val boxPadV = fontScale * 0.4f
    val boxWidth = text.size.width + boxPadH * 2
    val boxHeight = text.size.height + boxPadV * 2
    val boxLeft = rect.left + (rect.width - boxWidth) / 2
    // The box is anchored to the rect's bottom edge and centered horizontally, so longer wrapped
    // lines grow upward.
    val boxTop = rect.bottom - boxHeight
    val textLeft = boxLeft + boxPadH
    val textTop = boxTop + boxPadV

    // The box size is computed before this check, but nothing is drawn while progress is zero. The
    // value then doubles as the fade alpha for the layer.
    if (progress <= 0f) return
    val canvas = if (progress < 1f) drawContext.canvas else null
    if (canvas != null) {
        canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = progress })
    }

    drawRoundRect(
        color = Color(0xCC110D1B),
        topLeft = Offset(boxLeft, boxTop),
        size = Size(boxWidth, boxHeight),
        cornerRadius = CornerRadius(fontScale * 0.5f, fontScale * 0.5f),
    )
    drawText(textLayoutResult = text, topLeft = Offset(textLeft, textTop))
    // Highlights go after the base text so they paint over it using the same text origin.
    drawWordHighlights(line, text, wordLayouts, textLeft, textTop, t)
    canvas?.restore()
}
