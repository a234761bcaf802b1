package com.taltevex.app.ui.share

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import com.taltevex.app.ui.getDarkScheme

private val defaultPalette = getDarkScheme()

private val backgroundColor = Color(0xFF110D1B)

private val accentColor = Color(0xFFFFD166)

private fun DrawScope.drawHeadline(
    data: SongShareData,
    painter: TextPainter,
    scale: Float,
    revealProgress: Float,
    headlineProgress: Float,
) {
    val w = size.width
    val h = size.height
    val horizontal = w > h
    val textColor = Color.White
    val subColor = Color.White.copy(alpha = 0.78f)

    // Nothing is drawn at zero or negative progress, which also skips the offscreen layer
    // entirely.
    if (revealProgress <= 0f) return

    val titleLayout = painter.layoutText(
        AnnotatedString(data.title),
        (if (horizontal) 5.0f else 6.4f) * scale,
        FontWeight.Bold,
        textColor,
        w * 0.86f,
        TextAlign.Center,
    )

    // A null or blank artist gets no layout, and its gap is left out of the height total.
    val artistLayout = data.artist?.takeIf { it.isNotBlank() }?.let { artist ->
        painter.layoutText(
            AnnotatedString(artist),
            (if (horizontal) 3.2f else 4.0f) * scale,
            FontWeight.Medium,
            subColor,
            w * 0.86f,
            TextAlign.Center,
        )
    }

    val taglineSize = (if (horizontal) 3.0f else 3.6f) * scale
    val brandingLayout = painter.layoutText(
        "Can you hit every note?",
        taglineSize,
        FontWeight.Bold,
        defaultPalette.accent,
    )

    // The pill is twice the tagline size tall; its corner radius of hintH / 2 makes the ends fully
    // round.
    val hintH = taglineSize * 2f
    val gap = 1.2f * scale
    // This sum must match the vertical advances used when drawing below, or the scrim and the
    // centring drift from the text.
    val totalH = titleLayout.size.height +
        (artistLayout?.let { gap * 0.5f + it.size.height } ?: 0f) +
        gap * 1.4f +
        hintH
    // The caption block is centred on 88.5% of the height; e.g. h = 1000 and totalH = 100 gives
    // startY = 835.
    val startY = h * 0.885f - totalH / 2

    // While only partly revealed, the caption is drawn into an offscreen layer faded by the progress.
    val layered = !(revealProgress >= 1f)
    // saveLayer must be balanced by the restore at the end; both are guarded by the same layered
    // flag so the canvas save count returns to where it started.
    if (layered) {
        drawIntoCanvas {
            it.saveLayer(
                Rect(Offset.Zero, size),
                Paint().apply { alpha = revealProgress },
            )
        }
    }

    // The scrim starts 4 * scale above the text and runs to the bottom edge so the caption stays
    // readable over any artwork.
    drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color.Transparent,
                backgroundColor.copy(alpha = 0.72f),
                backgroundColor.copy(alpha = 0.72f),
            ),
            startY = startY - 4 * scale,
            endY = h,
        ),
        topLeft = Offset(0f, startY - 4 * scale),
        size = Size(w, h - startY + 4 * scale),
    )

    // easeOutBack overshoots, so the pill grows from 85% past full size before settling at 1.0
    // when headlineProgress is 1.
    val scaleEase = 0.85f + 0.15f * easeOutBack(headlineProgress)

    drawText(
        textLayoutResult = titleLayout,
        topLeft = Offset((w - titleLayout.size.width) / 2, startY),
    )

    var currentY = startY + titleLayout.size.height
    artistLayout?.let {
        currentY += gap * 0.5f
        drawText(
            textLayoutResult = it,
            topLeft = Offset((w - it.size.width) / 2, currentY),
        )
        currentY += it.size.height
    }

    val hintY = currentY + gap * 1.4f
    val pillW = brandingLayout.size.width + taglineSize * 1.8f

    // Scaling pivots on the pill centre, so the pill grows in place rather than shifting.
    withTransform({
        scale(scaleEase, scaleEase, pivot = Offset(w / 2, hintY + hintH / 2))
    }) {
        drawRoundRect(
            color = Color(0xCC110D1B),
            topLeft = Offset((w - pillW) / 2, hintY),
            size = Size(pillW, hintH),
            cornerRadius = CornerRadius(hintH / 2, hintH / 2),
        )
        drawRoundRect(
            color = defaultPalette.accent.copy(alpha = 0.7f),
            topLeft = Offset((w - pillW) / 2, hintY),
            size = Size(pillW, hintH),
            cornerRadius = CornerRadius(hintH / 2, hintH / 2),
            style = Stroke(width = 0.3f * scale),
        )
        drawText(
            textLayoutResult = brandingLayout,
            topLeft = Offset(
                (w - brandingLayout.size.width) / 2,
                hintY + (hintH - brandingLayout.size.height) / 2,
            ),
        )
    }

    // Restores the layer saved above, compositing everything drawn since then at the
    // revealProgress alpha in one pass, so overlapping shapes do not fade separately.
    if (layered) {
        drawIntoCanvas { it.restore() }
    }
}

private fun DrawScope.drawSubtitle(
    data: SongShareData,
    topLeft: Offset,
    fontSize: Float,
    painter: TextPainter,
) {
    val subtitle = listOfNotNull(data.title, data.artist).joinToString(" · ")
    drawText(
        textLayoutResult = painter.layoutText(
            subtitle,
            fontSize,
            FontWeight.Bold,
            Color.White,
        ),
        topLeft = topLeft,
    )
}
