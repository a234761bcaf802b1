package com.taltevex.app.ui.share

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.defaultThemeColors

object ShareCardRenderer {

    private val defaultPalette: ThemeColors = defaultThemeColors()
    private val accentColor = Color(0xFFFFD166)

    private fun drawHeader(
        canvas: DrawScope,
        center: Offset,
        textSize: Float,
        textPainter: TextPainter,
        density: Float,
        pulseScale: Float,
    ) {
        val labelLayout = textPainter.layoutText(
            "Can you hit every note?",
            textSize,
            FontWeight.Bold,
            defaultPalette.highlight,
        )

        val h = textSize * 2f
        // The pill is the label width plus 0.9·textSize of padding on each side.
        val w = labelLayout.size.width + textSize * 1.8f

        // Scaling about the pill's centre keeps it centred while it pulses.
        canvas.scale(pulseScale, pulseScale, center) {
            val topLeft = Offset(
                center.x - w / 2,
                center.y - h / 2
            )

            // Dark translucent pill behind the label
            drawRoundRect(
                color = Color(0xCC110D1B),
                topLeft = topLeft,
                size = Size(w, h),
                cornerRadius = CornerRadius(h / 2, h / 2)
            )

            // Outline
            drawRoundRect(
                color = defaultPalette.highlight.copy(alpha = 0.7f),
                topLeft = topLeft,
                size = Size(w, h),
                cornerRadius = CornerRadius(h / 2, h / 2),
                style = Stroke(width = 0.3f * density)
            )

            drawText(
                labelLayout,
                topLeft = Offset(
                    center.x - labelLayout.size.width / 2,
                    center.y - labelLayout.size.height / 2
                )
            )
        }
    }

    private fun drawBody(
        canvas: DrawScope,
        data: SongShareData,
        options: ShortsOptions,
        textPainter: TextPainter,
        density: Float,
        alpha: Float,
        introReveal: Float,
    ) {
        // The card uses 84% of the canvas width, and both text blocks wrap at 90% of that.
        val cardWidth = canvas.size.width * 0.84f
        val cardHeight = canvas.size.height

        val titleLayout = textPainter.layoutText(
            AnnotatedString(data.title),
            7.6f * density,
            FontWeight.Bold,
            Color.White,
            cardWidth * 0.9f,
            TextAlign.Center,
        )
        val subtitleLayout =
            data.subtitle?.takeIf { !it.isBlank() }?.let { subtitle ->
                textPainter.layoutText(
                    AnnotatedString(subtitle),
                    4.4f * density,
                    FontWeight.Medium,
                    Color.White.copy(alpha = 0.78f),
                    cardWidth * 0.9f,
                    TextAlign.Center,
                )
            }

        val headerHeight = 3.8f * density
        val lineSpacing = 1.4f * density

        // This height must add up the same steps the drawing code takes: the title, the optional
        // subtitle with a half gap, a 1.6 gap, and the header pill at twice headerHeight. With
        // density 3, headerHeight is 11.4 and lineSpacing is 4.2, giving title + (2.1 + subtitle)
        // + 6.72 + 22.8.
        val totalHeight =
            titleLayout.size.height.toFloat() +
                    (subtitleLayout?.let { lineSpacing * 0.5f + it.size.height } ?: 0f) +
                    lineSpacing * 1.6f +
                    headerHeight * 2f

        // The block is centred at 30% of the height only when notes are shown with the
        // FullBackground layout. Otherwise it is centred at 60%.
        val areaOffset = when {
            !options.notes -> 0.6f
            options.layout == ShortsLayout.FullBackground -> 0.3f
            else -> 0.6f
        }
        val textTop = cardHeight * areaOffset - totalHeight / 2

        // Returning before the layer is opened means a fully transparent body draws nothing and
        // leaves no saveLayer without its matching restore.
        if (alpha <= 0f) return

        // Partially transparent content is drawn into a layer carrying the alpha
        val useLayer = !(alpha >= 1f)
        // An opaque body skips the offscreen layer. Every saveLayer here must be paired with the
        // restore at the end, so no return may be added between the two.
        if (useLayer) {
            val layerCanvas = canvas.drawContext.canvas
            val bounds = Rect(Offset.Zero, canvas.size)
            val paint = Paint().apply { this.alpha = alpha }
            layerCanvas.saveLayer(bounds, paint)
        }

        // Translucent panel behind the text block
        canvas.drawRoundRect(
            color = Color(0xB3110D1B),
            topLeft = Offset(3 * density, textTop - 3 * density),
            size = Size(cardWidth - 3 * density, totalHeight + 6 * density),
            cornerRadius = CornerRadius(3 * density, 3 * density)
        )

        // The panel spans from 3·density to cardWidth, so its centre is cardWidth/2 + 1.5·density.
        // Adding 1.5·density keeps the text centred on the panel instead of on the card.
        canvas.drawText(
            titleLayout,
            topLeft = Offset(
                (cardWidth - titleLayout.size.width) / 2 + 1.5f * density,
                textTop
            )
        )

        var yOffset = textTop + titleLayout.size.height

        if (subtitleLayout != null) {
            val subtitleTop = yOffset + lineSpacing * 0.5f
            canvas.drawText(
                subtitleLayout,
                topLeft = Offset(
                    (cardWidth - subtitleLayout.size.width) / 2 + 1.5f * density,
                    subtitleTop
                )
            )
            yOffset = subtitleTop + subtitleLayout.size.height
        }

        val headerTop = yOffset + lineSpacing * 1.6f
        // The pill is 2·headerHeight tall, so headerTop + headerHeight is its vertical middle. The
        // scale is 0.85 when easeOutBack gives 0 and 1.0 when it gives 1.
        drawHeader(
            canvas,
            Offset(cardWidth / 2 + 1.5f * density, headerTop + headerHeight),
            headerHeight,
            textPainter,
            density,
            0.85f + 0.15f * easeOutBack(introReveal)
        )

        if (useLayer) {
            canvas.drawContext.canvas.restore()
        }
    }
}
