package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.defaultThemeColors

private val defaultPalette: ThemeColors = defaultThemeColors()
private val baseColor = Color(0xFF110D1B)
private val accentColor = Color(0xFFFFD166)
private val backgroundColor = baseColor.copy(alpha = 0.6f)

private fun DrawScope.drawCard(
    q: SongShareData,
    options: ShortsOptions,
    nowMs: Double,
    resized: ImageBitmap,
    p: TextPainter,
    unit: Float,
    end: Double,
    prog: Float
) {
    val w = size.width
    val h = size.height
    val noteStart = findNoteAtTime(q, nowMs)
    // The countdown applies only once "now" has reached the gap before the note.
    val noteEnd = if (noteStart != null) {
        val gapStart = findGapBefore(q, noteStart, end)
        // The countdown starts only once now has reached the gap before the note. noteEnd then
        // holds that gap start, which is passed on to the ring.
        if (gapStart != null && nowMs >= gapStart) gapStart else null
    } else null

    // Time left until the note starts; labelled only when more than 3 seconds remain.
    val gapWait = if (noteStart != null && noteEnd != null && !options.notes)
        (noteStart - nowMs).takeIf { it > 3.0 } else null
    val countdownLabel = gapWait?.let { formatDuration(it) }

    // Opacity of the lyrics and credit chrome.
    val lyricAlpha = 1 - prog

    // --- Valuebar geometry ---
    val valuebar = packOffset(w, h, unit)
    val barStroke = pickStrokeWidth(false) * unit
    val succeedHeight = 3.2f * unit

    // --- Song credit ---
    val creditText = listOfNotNull(q.title, q.artist?.takeIf { it.isNotBlank() })
        .joinToString("  ·  ")
    val creditLay = p.layout(
        AnnotatedString(creditText), 4.2f * unit, FontWeight.Bold,
        Color.White, w - 10 * unit, TextAlign.Start, true
    )
    val creditH = creditLay.size.height
    // The credit sits just below the valuebar stroke, and creditBottom marks where the chart or
    // lyrics may begin.
    val creditY = valuebar.y + barStroke + 1.4f * unit
    val creditBottom = creditY + creditH + 1.8f * unit

    // These defaults centre the ring under the lyrics. The notes-off branch keeps them unchanged,
    // and the chart branches move the ring beside the chart.
    var recX = w * 0.84f / 2
    var recY = h * 0.68f
    var advanceFactor = 0.46f
    val separatorTop: Float
    val lyricsRect: Rect

    val isClearVideo = options.layout == ShortsLayout.ClearVideo

    // Branch order matters here. ClearVideo wins over every other layout, and any other layout
    // without notes falls to the second branch, so FullBackground is only reached with notes on.
    when {
        isClearVideo -> {
            drawFittedImage(resized, Rect(0f, -p.getContentTop(), w, h), h * 0.5f, false)
            val chartBottom = h * 0.4f
            // Band behind the valuebar and the credit.
            val bandTop = valuebar.y - 1.4f * unit
            drawRect(backgroundColor, Offset(0f, bandTop), Size(w, creditBottom - bandTop))
            if (options.notes) {
                drawChart(q, nowMs, Rect(0f, creditBottom, w, chartBottom), true, p, unit)
                recX = w * 0.15f
                recY = (creditBottom + chartBottom) / 2
            } else {
                recX = w * 0.84f / 2
                recY = h * 0.42f
            }
            separatorTop = chartBottom
            lyricsRect = Rect(0f, h * 0.45f, w * 0.84f, h * 0.77f)
        }
        options.notes.not() -> {
            drawFittedImage(resized, Rect(0f, -p.getContentTop(), w, h), h * 0.42f)
            separatorTop = creditBottom
            lyricsRect = Rect(0f, separatorTop + succeedHeight * 2 + 2 * unit, w * 0.84f, h * 0.74f)
        }
        options.layout == ShortsLayout.FullBackground -> {
            drawFittedImage(resized, Rect(0f, -p.getContentTop(), w, h), h * 0.3f)
            val chartTop = h * 0.52f
            val chartBottom = h * 0.77f
            // Room for the separator mark, which is 2 × succeedHeight tall, is kept above the
            // chart, and the lyrics end 1.2 units above it.
            separatorTop = chartTop - succeedHeight * 2 - 1.2f * unit
            lyricsRect = Rect(0f, creditBottom, w * 0.84f, separatorTop - 1.2f * unit)
            drawChart(q, nowMs, Rect(0f, chartTop, w, chartBottom), true, p, unit)
            recX = w * 0.15f
            recY = (chartTop + chartBottom) / 2
        }
        else -> {
            drawFittedImage(resized, Rect(0f, -p.getContentTop(), w, h), h * 0.55f)
            val chartBottom = h * 0.485f
            drawChart(q, nowMs, Rect(0f, creditBottom, w, chartBottom), true, p, unit)
            recX = w * 0.15f
            recY = (creditBottom + chartBottom) / 2
            separatorTop = chartBottom + 1.2f * unit
            lyricsRect = Rect(0f, separatorTop + succeedHeight * 2 + 1.2f * unit, w * 0.84f, h * 0.8f)
            // This layout leaves the lyrics less room, so the word line is given a smaller advance
            // factor than the 0.46 default.
            advanceFactor = 0.34f
        }
    }

    // --- Lyrics, faded with the chrome.
    if (options.lyrics && !(lyricAlpha <= 0f)) {
        // At full opacity the layer is skipped, since it would change nothing.
        if (lyricAlpha >= 1f) {
            if (isClearVideo) {
                drawLyricLine(q, nowMs, lyricsRect, 6.6f * unit, p)
            } else {
                drawWordLine(
                    q, nowMs, countdownLabel, lyricsRect,
                    6.6f * unit, p,
                    !options.notes,
                    advanceFactor
                )
            }
        } else {
            // Draw into a layer so the lyrics fade as one.
            drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = lyricAlpha })
            if (isClearVideo) {
                drawLyricLine(q, nowMs, lyricsRect, 6.6f * unit, p)
            } else {
                drawWordLine(
                    q, nowMs, countdownLabel, lyricsRect,
                    6.6f * unit, p,
                    !options.notes,
                    advanceFactor
                )
            }
            drawContext.canvas.restore()
        }
    }

    // --- Countdown ring
    if (noteStart != null && noteEnd != null)
        drawCountdownRing(
            noteStart, nowMs, noteEnd,
            Offset(recX, recY),
            p, unit,
            options.notes || !options.lyrics || isClearVideo
        )

    drawValueLabel(valuebar, barStroke, p, true)

    // --- Badges, laid out right to left on the valuebar row: accuracy first, then points.
    val badgeRadius = 4.2f * unit
    val firstRightInset = 5f * unit
    var collideX = w - firstRightInset
    if (options.score) {
        val pct = q.accuracyPercent(nowMs)
        if (pct != null) {
            val r = drawLabel(
                "$pct%",
                Offset(collideX, valuebar.y - 0.4f * unit),
                badgeRadius, p, defaultPalette.scoreColor
            )
            // The next badge shifts left by the width just drawn plus a 1.6-unit gap so the two
            // badges never overlap.
            collideX -= r + 1.6f * unit
        }
    }
    if (options.points) {
        val idx = q.indexAt(nowMs)
        if (idx != null) {
            // The index is padded to 5 digits, so 42 becomes "★ 00042". Longer numbers are shown
            // in full.
            val label = "★ ${idx.toString().padStart(5, '0')}"
            drawLabel(
                label,
                Offset(collideX, valuebar.y - 0.4f * unit),
                badgeRadius, p, accentColor
            )
        }
    }

    // --- Credit, faded with the chrome.
    if (!(lyricAlpha <= 0f)) {
        if (lyricAlpha >= 1f) {
            drawText(creditLay, topLeft = Offset(5 * unit, creditY))
            if (!isClearVideo) {
                drawSeparatorMark(
                    Offset(w * 0.84f / 2, separatorTop + succeedHeight * 2 / 2),
                    succeedHeight, p, unit, 1f
                )
            }
        } else {
            // This follows the same layer pattern as the lyrics, and the restore below must stay
            // paired with it.
            drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = lyricAlpha })
            drawText(creditLay, topLeft = Offset(5 * unit, creditY))
            if (!isClearVideo) {
                drawSeparatorMark(
                    Offset(w * 0.84f / 2, separatorTop + succeedHeight * 2 / 2),
                    succeedHeight, p, unit, 1f
                )
            }
            drawContext.canvas.restore()
        }
    }

}
