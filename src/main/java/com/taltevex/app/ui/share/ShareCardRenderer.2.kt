package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.getDarkScheme

private val defaultPalette: ThemeColors = getDarkScheme()
private val darkColor = Color(0xFF110D1B)
private val pointsColor = Color(0xFFFFD166)
private val labelOrigin: Offset = Offset(5f, 5f)
private val shadowColor = Color(0x99000000)

// =======================================================================================
// MARK: - Shorts
// =======================================================================================

private fun DrawScope.drawShortsLayout(
    data: SongShareData,
    options: ShortsOptions,
    time: Double,
    image: ImageBitmap?,
    labelRenderer: TextPainter,
    scale: Float,
    previewSeconds: Double,
    showSubtitle: Boolean = true,
    roundness: Float = 0f,
) {
    val contentWidth = size.width
    val contentHeight = size.height
    val isWide = contentWidth > contentHeight
    // Only canvases wider than tall get the shorts layout; everything else uses the card layout.
    if (!isWide) {
        drawCard(
            data, options, time, image, labelRenderer, scale,
            previewSeconds, roundness,
        )
        return
    }

    val nextNote = data.findNoteAtTime(time)
    // The countdown anchor is kept only once playback has reached the gap start, so it is null
    // before the gap and whenever no note follows.
    val gapAnchor = nextNote?.let { data.findGapBefore(it, previewSeconds) }?.takeIf { time >= it }
    // Gap text appears only while a gap is active with notes hidden and more than 3 seconds
    // remain. For example, the next note at 12.5 and time 8.0 gives 4.5 seconds, which is
    // formatted.
    val gapIsi = nextNote?.takeIf { gapAnchor != null && !options.notes }?.let { it - time }
        ?.takeIf { it > 3.0 }
        ?.let { formatDuration(it) }

    // This default center is used only if no branch below moves it.
    var centerPoint = Offset(contentWidth / 2f, contentHeight * 0.68f)
    val isClearVideo = options.layout == ShortsLayout.ClearVideo

    when {
        isClearVideo -> {
            // Image covers the whole frame
            drawFittedImage(image, Rect(0f, -labelRenderer.lineSpacing, contentWidth, contentHeight))

            // Dark band behind the top area
            val labelVerticalMargin = contentHeight * 0.15f
            val baselineVertical = contentHeight * 0.42f
            // The translucent band at the top keeps the corner and right-side labels readable over
            // the image.
            drawRect(shadowColor, Offset.Zero, Size(contentWidth, labelVerticalMargin))

            if (options.notes) {
                // Chart below the band
                drawChart(
                    data, time, Rect(0f, labelVerticalMargin, contentWidth, baselineVertical),
                    true, labelRenderer, scale,
                )
                // Center anchor moves to the middle of the chart area
                val graySeamHeight = (labelVerticalMargin + baselineVertical) / 2f
                centerPoint = Offset(contentWidth * 0.15f, graySeamHeight)
            } else {
                centerPoint = Offset(contentWidth / 2f, contentHeight * 0.45f)
            }

            if (options.lyrics) {
                // Lyrics in the lower half
                drawLyricLine(data, time, Rect(0f, contentHeight * 0.5f, contentWidth, contentHeight * 0.82f), 5.8f * scale, labelRenderer)
            }
        }
        !options.notes -> {
            // Notes off: lyrics only, no chart
            drawFittedImage(image, Rect(0f, -labelRenderer.lineSpacing, contentWidth, contentHeight), contentHeight * 0.45f)
            if (options.lyrics) {
                drawNoteLine(data, time, gapIsi, Rect(0f, contentHeight * 0.1f, contentWidth, contentHeight * 0.8f), (if (isWide) 6.6f else 8.4f) * scale, labelRenderer, true)
            }
        }
        options.layout == ShortsLayout.FullBackground -> {
            // Full background: lyrics on top, chart below them
            drawFittedImage(image, Rect(0f, -labelRenderer.lineSpacing, contentWidth, contentHeight), contentHeight * 0.26f)
            if (options.lyrics) {
                drawNoteLine(data, time, gapIsi, Rect(0f, contentHeight * 0.09f, contentWidth, contentHeight * 0.43f), (if (isWide) 5.8f else 7.6f) * scale, labelRenderer)
            }
            drawChart(
                data, time, Rect(0f, contentHeight * 0.44f, contentWidth, contentHeight * 0.79f),
                true, labelRenderer, scale,
            )
            centerPoint = Offset(contentWidth * 0.15f, contentHeight * 0.615f)
        }
        else -> {
            // Default layout: chart on top, lyrics below it
            drawFittedImage(image, Rect(0f, -labelRenderer.lineSpacing, contentWidth, contentHeight), contentHeight * 0.62f)
            val notesZone = contentHeight * (if (isWide) 0.15f else 0.12f)
            drawChart(
                data, time, Rect(0f, notesZone, contentWidth, contentHeight * 0.47f),
                true, labelRenderer, scale,
            )
            // The ring sits midway down the chart, for example (150 + 470) / 2 = 310 on a height
            // of 1000.
            centerPoint = Offset(contentWidth * 0.15f, (notesZone + contentHeight * 0.47f) / 2f)
            if (options.lyrics) {
                drawNoteLine(data, time, gapIsi, Rect(0f, contentHeight * 0.48f, contentWidth, contentHeight * 0.8f), (if (isWide) 5.8f else 7.6f) * scale, labelRenderer)
            }
        }
    }

    // The ring needs both the upcoming note and an active gap anchor, so it is drawn only during a
    // gap.
    if (nextNote != null && gapAnchor != null) {
        drawCountdownRing(
            nextNote, time, gapAnchor, centerPoint, labelRenderer, scale,
            options.notes || !options.lyrics || isClearVideo,
        )
    }

    // Corner label
    drawValueLabel(labelOrigin * scale, pickStrokeWidth(isWide) * scale, labelRenderer, true)

    // This is the running y for the right-aligned labels. Score drops below points only when
    // points were drawn.
    var filledGap = 4 * scale
    val regionGap = (if (isWide) 3.8f else 4.6f) * scale

    if (options.points) {
        data.indexAt(time)?.let {
            // padStart adds zeros up to 5 digits but never cuts, so 42 becomes "★ 00042" and
            // 123456 stays six digits.
            val points = "★ " + it.toString().padStart(5, '0')
            drawTickLabel(points, Offset(contentWidth - 5 * scale, filledGap), regionGap, labelRenderer, pointsColor)
            // Each points label pushes the next one down by about two label heights. At scale 1 on
            // a wide canvas, y goes from 4 to about 11.75.
            filledGap += regionGap * 2.04f
        }
    }
    if (options.score) {
        data.accuracyPercent(time)?.let {
            drawTickLabel("$it%", Offset(contentWidth - 5 * scale, filledGap), regionGap, labelRenderer, defaultPalette.scoreColor)
        }
    }

    if (showSubtitle) {
        val padding = 5 * scale
        // Clear video puts the subtitle just under the corner label, because its lower area holds
        // lyrics. Other layouts place it at 84.5% of the height.
        val spacingTop = if (isClearVideo) {
            (labelOrigin.y + pickStrokeWidth(isWide) + 0.8f) * scale
        } else {
            contentHeight * 0.845f
        }
        drawSubtitle(data, Offset(padding, spacingTop), (if (isWide) 3.6f else 4.4f) * scale, labelRenderer)
    }
}

/** Position at the corner label's x, scaled, with a y derived from [height] and [scale]. */
private fun cornerOrigin(width: Float, height: Float, scale: Float): Offset =
    Offset(labelOrigin.x * scale, height * 0.1f + 0.6f * scale)
