package com.taltevex.app.ui.share

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.model.Note
import com.taltevex.app.music.IndexAlpha
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PhraseBuilder
import com.taltevex.app.music.PitchPoint
import com.taltevex.app.music.centsDeviation
import com.taltevex.app.music.findActiveLine
import com.taltevex.app.music.isBlackKey
import com.taltevex.app.music.lowerBound
import com.taltevex.app.music.noteName
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.darkScheme
import com.taltevex.app.ui.defaultThemeColors
import com.taltevex.app.ui.drawSpinner
import com.taltevex.app.ui.getDarkScheme
import com.taltevex.app.ui.measureLogo
import java.util.concurrent.atomic.AtomicReference
import kotlin.Pair
import kotlin.Unit
import kotlin.jvm.internal.Ref
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * drawChart, drawCountdownRing and drawScale compare colours against this instance with ===, and
 * choose white text and the dark defaults only when it is this exact object.
 */
private val defaultPalette: ThemeColors = getDarkScheme()

/**
 * drawShadow uses this colour as the overlay tint and replaces its alpha with the requested
 * vignette strength.
 */
private val bg = Color(4279307547L)

private val highlightColor = Color(4294955366L)

/**
 * This offset is (5, 4).
 */
private val shadowOffset =
    Offset(5.0f, 4.0f)


/**
 * Only notes starting inside [from, to) count. The 1e-6 tolerance keeps a note that starts exactly
 * at `from` from being lost to floating-point rounding. The result is null when no note starts in
 * the range.
 */
private fun earliestNoteStart(song: SongShareData): Double? =
    song.notes.filter { it.start >= song.from - 1e-6 && it.start < song.to }.minOfOrNull { it.start }

/**
 * Falls back to song.from when no note starts inside the range, so later arithmetic always has a
 * number.
 */
private fun startTime(song: SongShareData): Double = earliestNoteStart(song) ?: song.from

/**
 * Takes the notes that end at or before `from` and returns the latest end plus a 0.4 s tail, or 0
 * when there are none. For example, notes ending at 12.0 and 20.5 with from = 21 give 20.9.
 */
private fun latestNoteEnd(song: SongShareData): Double =
    maxOf(
        0.0,
        song.notes.filter { it.start + it.duration <= song.from + 1e-6 }
            .maxOfOrNull { it.start + it.duration + 0.4 } ?: 0.0,
    )

/**
 * Reaches back at most 10 s before the first note, but not into the padded tail of an earlier
 * note, and never past the first note. Example: startTime 30 and latestNoteEnd 24.4 give max(24.4,
 * 20) = 24.4.
 */
private fun leadInStart(song: SongShareData): Double =
    maxOf(latestNoteEnd(song), startTime(song) - 10.0).coerceAtMost(startTime(song))

/**
 * With the intro on, a negative videoStart is clamped to 0. Without it, videoStart is returned as
 * is: either song.from or the quick-mode value, which is already kept at 0 or above.
 */
fun clipStart(song: SongShareData, options: ShortsOptions): Double =
    if (!options.intro) videoStart(song, options) else maxOf(0.0, videoStart(song, options))

/**
 * When the intro is on and the padded end of the last note before `from` lies after the clip
 * start, audio starts at the end of the intro instead of at the clip start. In every other case it
 * starts at the clip start.
 */
fun playbackStart(song: SongShareData, options: ShortsOptions): Double {
    val clip = clipStart(song, options)
    return if (options.intro && latestNoteEnd(song) > clip + 1e-6) introEndTime(song, options) else clip
}

/**
 * The longer 0.6 s fade applies only with the intro on, a clip start later than 0.05 s, and at
 * least 1 s between the clip start and the first note. Every other case uses the short 0.08 s
 * fade.
 */
fun fadeInDuration(song: SongShareData, options: ShortsOptions): Double {
    if (!options.intro) {
        return 0.08
    }
    val clip = clipStart(song, options)
    return if (clip > 0.05 && startTime(song) - clip >= 1.0) 0.6 else 0.08
}

/**
 * The branch order matters: quick mode wins even when the intro is also on. With the intro on, the
 * start is the earlier of the lead-in start and 9.5 s (a 6.5 s intro plus 3 s) before the first
 * note. Example: startTime 30 and leadIn 24.4 give min(24.4, 20.5) = 20.5.
 */
fun videoStart(song: SongShareData, options: ShortsOptions): Double =
    when {
        options.quick -> maxOf(0.0, startTime(song) - 1.2)
        !options.intro -> song.from
        else -> minOf(leadInStart(song), startTime(song) - 6.5 - 3.0)
    }

/**
 * The 6.5 s intro length here must match the intro window checked in drawNote, or the handoff
 * times would drift apart.
 */
private fun introEndTime(song: SongShareData, options: ShortsOptions): Double =
    videoStart(song, options) + (if (options.intro) 6.5 else 0.0)

// Earliest phrase or note start after the given time, if it lies within maxGap seconds.
private fun nextEntrance(song: SongShareData, after: Double, maxGap: Double = 11.0): Double? {
    // Only the first phrase after `after` is considered. If that phrase is shorter than 3 s or
    // lies outside [from, to), it is dropped and no later phrase is tried.
    val phraseStart =
        song.phrases.firstOrNull { it.start > after }
            ?.takeIf { it.duration >= 3.0 && it.start >= song.from - 1e-6 && it.start < song.to }
            ?.start
    // This is the song's earliest in-range note, not the next note after `after`, so once playback
    // passes that note only phrases can supply an entrance.
    val noteStart = earliestNoteStart(song)?.takeIf { it > after }
    // Example: after = 10 with the next phrase at 18 and the first note at 15 gives 15, and since
    // 15 − 10 = 5 ≤ 11 it is returned. A 12 s gap would give null.
    return listOfNotNull(phraseStart, noteStart).minOrNull()?.takeIf { it - after <= maxGap }
}

// Start of the lead-in before a phrase, kept clear of the previous phrase; null if shorter than 3 seconds.
private fun leadInBefore(song: SongShareData, phraseStart: Double, notBefore: Double, maxLead: Double = 11.0): Double? {
    // indexOfFirst returns −1 when no phrase starts at phraseStart. getOrNull(−2) then yields
    // null, as getOrNull(−1) does for the first phrase, so both cases leave the lead-in without a
    // previous-phrase limit.
    val index = song.phrases.indexOfFirst { abs(it.start - phraseStart) < 1e-6 }
    val previousEnd = song.phrases.getOrNull(index - 1)?.let { it.end + 0.3 } ?: Double.NEGATIVE_INFINITY
    // Example: phraseStart 40, previous phrase ending at 33 (so 33.3) and notBefore 30 give
    // max(29, 33.3) = 33.3, which is ≤ 37 and is returned. A previous end of 38 gives 38.3 > 37,
    // so the result is null.
    return maxOf(phraseStart - maxLead, maxOf(previousEnd, notBefore)).takeIf { it <= phraseStart - 3.0 + 1e-6 }
}

private fun formatDuration(extended: Double, maxSeconds: Int = 10): String {
    // The value is floored and then capped at maxSeconds, so with the default cap of 10 a 14.6 s
    // wait reads "10 s". Only callers that pass a large cap, as drawScale does with Int.MAX_VALUE,
    // can reach the m:ss form.
    val total = minOf(maxSeconds, floor(extended).toInt())
    if (total < 60) {
        return "$total s"
    }
    // Example with a large cap: 75.2 floors to 75, giving "1:15". The seconds part is always
    // padded to two digits.
    return "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
}

/**
 * Covers the span from the video start to song.to, plus 2.5 s when the end card is enabled.
 */
fun videoDuration(song: SongShareData, options: ShortsOptions): Double =
    song.to - videoStart(song, options) + (if (options.endCard) 2.5 else 0.0)

// Scale relative to a 100 x 130 reference canvas, taken from the shorter side.
private fun decodeScale(size: Size): Float {
    // Example: 1080×1920 gives 1080/100 = 10.8, and 1920×1080 gives 1080/130 ≈ 8.31. All the
    // layout sizes below multiply this reference unit.
    val w = size.width
    val h = size.height
    return if (w <= h) w / 100f else h / 130f
}

fun drawNoteFrame(
    canvas: DrawScope,
    song: SongShareData,
    options: ShortsOptions,
    time: Double,
    backdrop: ImageBitmap?,
    textMeasurer: TextMeasurer,
    accent: FontFamily,
) {
    // Only portrait canvases get a top margin of 3% of the height. Landscape and square canvases
    // use 0.
    val safe =
        if (canvas.size.height > canvas.size.width) {
            canvas.size.height * 0.03f
        } else {
            0f
        }
    // The painter gets the same margin that the canvas is shifted by below.
    val painter = TextPainter(canvas, textMeasurer, accent, safe)
    // Shifting the transform moves every later draw call down by `safe`. The finally block undoes
    // the shift even if drawing throws, so the translation never leaks into the caller's drawing.
    canvas.drawContext.transform.translate(0f, safe)
    try {
        drawNote(canvas, song, options, time, backdrop, painter, decodeScale(canvas.size))
    } finally {
        canvas.drawContext.transform.translate(0f, -safe)
    }
}

/**
 * The canvas is already shifted down by the safe margin, so the overlay starts one painter line
 * height above the origin and is that much taller, covering the band above as well.
 */
private fun drawShadow(canvas: DrawScope, painter: TextPainter, vignette: Float) {
    val tint = bg.copy(alpha = vignette)
    val topLeft =
        Offset(
            0f, -painter.lineHeight,
        )
    val width = canvas.size.width
    val height = canvas.size.height + painter.lineHeight
    val sz =
        Size(
            width, height,
        )
    canvas.drawRect(tint, topLeft, sz)
}

private fun drawNote(
    canvas: DrawScope,
    song: SongShareData,
    options: ShortsOptions,
    time: Double,
    backdrop: ImageBitmap?,
    painter: TextPainter,
    scale: Float,
) {
    // After song.to the end card replaces everything. A dark overlay starts at 0.6 alpha and
    // clears over 0.3 s; for example, 0.15 s past the end gives fade 0.5 and overlay 0.3.
    if (options.endCard && time > song.to) {
        drawShareCard(canvas, song, options, painter, scale)
        // This 0.6 starting level matches the 0.6 the overlay reaches at song.to in the end-fade
        // block at the bottom, so the cut to the end card is hidden under an overlay of the same
        // strength.
        val fade = ((time - song.to) / 0.3).coerceIn(0.0, 1.0).toFloat()
        if (fade < 1f) {
            drawShadow(canvas, painter, 0.6f * (1f - fade))
        }
        return
    }

    // Despite its name, this holds the video start. All the intro and quick-mode windows below are
    // measured from it.
    val vocal = videoStart(song, options)
    // The intro phase covers the first 6.5 s of the video. `info` rises from 0 to 1 over its last
    // 0.6 s.
    if (options.intro && time < vocal + 6.5) {
        val info = (1.0 - (vocal + 6.5 - time) / 0.6).coerceIn(0.0, 1.0).toFloat()
        // The content swaps at the midpoint of the ramp. The overlay is a triangle that peaks at
        // 0.6 exactly at the swap and hides the cut: 0.3 s before the intro ends, info = 0.5 and
        // the shadow is 0.6; 0.45 s before, info = 0.25, the card is still drawn and the shadow is
        // 0.3.
        if (info >= 0.5f) {
            drawShortsLayout(canvas, song, options, time, backdrop, painter, scale, introEndTime(song, options), false, 0f)
        } else {
            drawShareCard(canvas, song, options, time - vocal, backdrop, painter, scale)
        }
        if (info > 0f) {
            drawShadow(canvas, painter, 0.6f * (1f - abs(info - 0.5f) * 2f))
        }
        return
    }

    // Only portrait canvases take this branch. Landscape and square canvases take the else branch,
    // and a square canvas still ends up in drawCard through drawShortsLayout.
    if (canvas.size.height > canvas.size.width) {
        val introEnd = introEndTime(song, options)
        // Without the intro, the handoff is 0.2 s before the first note, kept between 1.6 s and 3
        // s after the video start.
        val handoff =
            if (options.intro) {
                introEnd
            } else {
                (startTime(song) - 0.2).coerceIn(introEnd + 1.6, introEnd + 3.0)
            }
        // Example: fraction 0.225 gives bodyAlpha 1 − easeInOutCubic(0.5) = 0.5. Fraction 0.725
        // gives introAlpha easeInOutCubic(0.5) = 0.5.
        val fraction = normalizeFraction(time, handoff, handoff + 0.6)
        // The first 45% of the handoff drives the body overlay, the remaining 55% the layout fade.
        val introAlpha = easeInOutCubic(((fraction - 0.45f) / 0.55f).coerceIn(0f, 1f))
        // The last argument becomes drawCard's fade progress, and drawCard draws lyrics and credit
        // at 1 minus that value, which equals introAlpha. They stay hidden until 45% of the
        // handoff has passed.
        drawShortsLayout(canvas, song, options, time, backdrop, painter, scale, introEnd, false, 1 - introAlpha)
        val bodyAlpha = 1 - easeInOutCubic((fraction / 0.45f).coerceIn(0f, 1f))
        if (bodyAlpha > 0f) {
            // The tagline pill inside the body pops in over the first 0.35 s after the intro ends.
            drawBody(canvas, song, options, painter, scale, bodyAlpha, normalizeFraction(time, introEnd, introEnd + 0.35))
        }
    } else {
        // Outside quick mode, MAX_VALUE makes the headline never show. In quick mode this is the
        // time since the video start.
        val outputBeforeStart = if (options.quick) time - vocal else Double.MAX_VALUE
        // The layout's own subtitle is switched on only once the headline has finished, so the
        // title never appears twice.
        val showHeadline = outputBeforeStart >= 2.8
        drawShortsLayout(canvas, song, options, time, backdrop, painter, scale, introEndTime(song, options), showHeadline, 0f)
        // The headline fades out between 2.3 s and 2.8 s. For example, 2.55 s gives alpha 1 −
        // easeInOutCubic(0.5) = 0.5.
        if (outputBeforeStart < 2.8) {
            val alpha = 1 - easeInOutCubic(normalizeFraction(outputBeforeStart, 2.3, 2.8))
            drawHeadline(canvas, song, painter, scale, alpha, normalizeFraction(outputBeforeStart, 0.0, 0.35))
        }
    }

    // The overlay ramps to 0.6 over the last 0.3 s before song.to and hands over to the end-card
    // branch at the top, which starts from the same 0.6.
    if (options.endCard) {
        val endFade = normalizeFraction(time, song.to - 0.3, song.to)
        if (endFade > 0f) {
            drawShadow(canvas, painter, endFade * 0.6f)
        }
    }
}

private val darkColor = Color(0xFF110D1B)
private val pointsColor = Color(0xFFFFD166)
/**
 * The corner position in reference units; callers multiply it by the frame scale.
 */
private val labelOrigin: Offset = Offset(5f, 5f)
/**
 * The translucent band behind the top area in the clear-video layout.
 */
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
    // The wide layout places the chart, lyrics and other blocks at fixed fractions of the canvas
    // height; portrait and square canvases return to drawCard before any of that runs.
    val contentWidth = size.width
    val contentHeight = size.height
    val isWide = contentWidth > contentHeight
    // Only canvases wider than tall get the shorts layout; everything else uses the card layout.
    if (!isWide) {
        // The roundness argument is passed on as drawCard's fade progress for the lyrics and
        // credit chrome.
        drawCard(
            data, options, time, image, labelRenderer, scale,
            previewSeconds, roundness,
        )
        return
    }

    // This is the time of the next entrance (a phrase or the first note) within 11 s, not a Note
    // object.
    val nextNote = data.findNoteAtTime(time)
    // previewSeconds, the end of the intro, is passed as the earliest allowed lead-in start, so no
    // countdown begins before the intro is over. The anchor counts only once the time has reached
    // it.
    val gapAnchor = nextNote?.let { data.findGapBefore(it, previewSeconds) }?.takeIf { time >= it }
    // A text countdown is built only when the chart is off and more than 3 s remain. Example:
    // entrance at 20.0 and time 14.3 give 5.7, shown as "5 s".
    val gapIsi = nextNote?.takeIf { gapAnchor != null && !options.notes }?.let { it - time }
        ?.takeIf { it > 3.0 }
        ?.let { formatDuration(it) }

    // This is the default ring centre; each branch below that draws a chart moves it to the
    // chart's left side.
    var centerPoint = Offset(contentWidth / 2f, contentHeight * 0.68f)
    val isClearVideo = options.layout == ShortsLayout.ClearVideo

    // The branch order matters: ClearVideo wins whatever the notes flag says, then notes-off, then
    // FullBackground, and everything else gets the default stacking.
    when {
        isClearVideo -> {
            // Image covers the whole frame
            drawFittedImage(image, Rect(0f, -labelRenderer.lineSpacing, contentWidth, contentHeight), dimmed = false)

            // Dark band behind the top area
            val labelVerticalMargin = contentHeight * 0.15f
            val baselineVertical = contentHeight * 0.42f
            drawRect(shadowColor, Offset.Zero, Size(contentWidth, labelVerticalMargin))

            if (options.notes) {
                // Chart below the band
                drawChart(
                    data, time, Rect(0f, labelVerticalMargin, contentWidth, baselineVertical),
                    true, labelRenderer, scale,
                )
                // Center anchor moves to the middle of the chart area
                val graySeamHeight = (labelVerticalMargin + baselineVertical) / 2f
                // The ring sits at 15% of the width, halfway down the chart area.
                centerPoint = Offset(contentWidth * 0.15f, graySeamHeight)
            } else {
                // With the chart off, the ring sits centred just below the middle of the frame.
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
            // The ring centre is the vertical middle of the chart, which spans 44% to 79% of the
            // height.
            centerPoint = Offset(contentWidth * 0.15f, contentHeight * 0.615f)
        }
        else -> {
            // Default layout: chart on top, lyrics below it
            drawFittedImage(image, Rect(0f, -labelRenderer.lineSpacing, contentWidth, contentHeight), contentHeight * 0.62f)
            // The chart begins 15% down on wide canvases, and the ring is centred between that
            // point and the chart's bottom edge.
            val notesZone = contentHeight * (if (isWide) 0.15f else 0.12f)
            drawChart(
                data, time, Rect(0f, notesZone, contentWidth, contentHeight * 0.47f),
                true, labelRenderer, scale,
            )
            centerPoint = Offset(contentWidth * 0.15f, (notesZone + contentHeight * 0.47f) / 2f)
            if (options.lyrics) {
                drawNoteLine(data, time, gapIsi, Rect(0f, contentHeight * 0.48f, contentWidth, contentHeight * 0.8f), (if (isWide) 5.8f else 7.6f) * scale, labelRenderer)
            }
        }
    }

    // The ring shows the whole gap when the chart is on, the lyrics are off, or the layout is
    // clear video. Otherwise only the last 3 s are shown, because the lyric list already carries
    // the text countdown.
    if (nextNote != null && gapAnchor != null) {
        drawCountdownRing(
            nextNote, time, gapAnchor, centerPoint, labelRenderer, scale,
            options.notes || !options.lyrics || isClearVideo,
        )
    }

    // Corner label
    drawValueLabel(labelOrigin * scale, pickStrokeWidth(isWide) * scale, labelRenderer, true)

    // This is a running y position for the right-hand badges. Each drawn badge pushes the next one
    // down.
    var filledGap = 4 * scale
    // Both the badge text size and the step between badges are derived from this value.
    val regionGap = (if (isWide) 3.8f else 4.6f) * scale

    if (options.points) {
        data.indexAt(time)?.let {
            // The index is zero-padded to five digits; for example, 123 becomes "★ 00123".
            val points = "★ " + it.toString().padStart(5, '0')
            drawTickLabel(points, Offset(contentWidth - 5 * scale, filledGap), regionGap, labelRenderer, pointsColor)
            // The 2.04 factor clears the pill, whose height is 1.7 times the text size, and leaves
            // a small gap.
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
        // In clear video the subtitle sits just below the corner label; the other layouts put it
        // at 84.5% of the height.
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

private val baseColor = Color(0xFF110D1B)
/**
 * This is the fill of the points badge in the card layout.
 */
private val accentColor = Color(0xFFFFD166)

/**
 * Portrait and square version of the running layout. It derives the countdown state, lays out the
 * song credit under the logo row, and lets each layout branch place the cover, chart, lyric area
 * and ring centre. It then draws the lyrics and credit at 1 − prog through an alpha layer, and
 * finally adds the badges.
 */
private fun DrawScope.drawCard(
    q: SongShareData,
    options: ShortsOptions,
    nowMs: Double,
    resized: ImageBitmap?,
    p: TextPainter,
    unit: Float,
    end: Double,
    prog: Float
) {
    val w = size.width
    val h = size.height
    // This holds the next entrance time (a Double), found with the default 11 s look-ahead.
    val noteStart = findNoteAtTime(q, nowMs)
    // The countdown applies only once "now" has reached the gap before the note.
    val noteEnd = if (noteStart != null) {
        // `end` is the intro end passed in as previewSeconds, so the lead-in never starts inside
        // the intro.
        val gapStart = findGapBefore(q, noteStart, end)
        if (gapStart != null && nowMs >= gapStart) gapStart else null
    } else null

    // Time left until the note starts; labelled only when more than 3 seconds remain.
    val gapWait = if (noteStart != null && noteEnd != null && !options.notes)
        (noteStart - nowMs).takeIf { it > 3.0 } else null
    // The label passes through formatDuration's default 10 s cap.
    val countdownLabel = gapWait?.let { formatDuration(it) }

    // Opacity of the lyrics and credit chrome.
    val lyricAlpha = 1 - prog

    // --- Valuebar geometry ---
    val valuebar = packOffset(w, h, unit)
    // These are the logo's position and size: x is 5 units, y is 10% of the height plus 0.6 units,
    // and the logo height is 5.6 units.
    val barStroke = pickStrokeWidth(false) * unit
    // This is the separator pill's half-height; the pill itself is twice this tall.
    val succeedHeight = 3.2f * unit

    // --- Song credit ---
    val creditText = listOfNotNull(q.title, q.artist?.takeIf { it.isNotBlank() })
        .joinToString("  ·  ")
    // The credit wraps within the width minus 5 units on each side.
    val creditLay = p.layout(
        AnnotatedString(creditText), 4.2f * unit, FontWeight.Bold,
        Color.White, w - 10 * unit, TextAlign.Start, true
    )
    val creditH = creditLay.size.height
    // The credit sits 1.4 units below the logo row. creditBottom adds another 1.8 units and is the
    // top edge that the chart or lyrics below it use.
    val creditY = valuebar.y + barStroke + 1.4f * unit
    val creditBottom = creditY + creditH + 1.8f * unit

    // These defaults are overwritten in the chart branches. advanceFactor is the fraction of the
    // lyric area's height at which drawNoteLine holds the active line.
    var recX = w * 0.84f / 2
    var recY = h * 0.68f
    var advanceFactor = 0.46f
    // Both values are assigned in every branch of the when below, which Kotlin requires for a val
    // declared without an initialiser.
    val separatorTop: Float
    val lyricsRect: Rect

    // Drawn over the full-bleed cover, this layout fills the lyrics with the single-line pill from
    // drawLyricLine instead of the scrolling list.
    val isClearVideo = options.layout == ShortsLayout.ClearVideo

    when {
        isClearVideo -> {
            // The cover fills the whole card, focused on the middle. With dimming switched off,
            // only the band below keeps the logo and credit readable.
            drawFittedImage(resized, Rect(0f, -p.getContentTop(), w, h), h * 0.5f, false)
            val chartBottom = h * 0.4f
            // Band behind the valuebar and the credit.
            val bandTop = valuebar.y - 1.4f * unit
            // The band runs from 1.4 units above the logo row down to creditBottom, at 60% alpha.
            drawRect(baseColor.copy(alpha = 0.6f), Offset(0f, bandTop), Size(w, creditBottom - bandTop))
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
            // The lyrics start below the separator pill (two pill half-heights) plus a 2-unit gap.
            lyricsRect = Rect(0f, separatorTop + succeedHeight * 2 + 2 * unit, w * 0.84f, h * 0.74f)
        }
        options.layout == ShortsLayout.FullBackground -> {
            drawFittedImage(resized, Rect(0f, -p.getContentTop(), w, h), h * 0.3f)
            val chartTop = h * 0.52f
            val chartBottom = h * 0.77f
            // The separator pill sits just above the chart, and the lyric list fills the space
            // between the credit and the pill.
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
            // Only this layout raises the active lyric line, to 34% of the lyric area's height.
            advanceFactor = 0.34f
        }
    }

    // --- Lyrics, faded with the chrome.
    if (options.lyrics && !(lyricAlpha <= 0f)) {
        // At full opacity the lyrics are drawn directly, which skips the cost of an offscreen
        // layer.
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
            // This repeats the opaque branch's drawing inside the layer opened above.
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
            // This restore closes the saveLayer above; leaving it out would keep all later drawing
            // inside the faded layer.
            drawContext.canvas.restore()
        }
    }

    // --- Countdown ring
    if (noteStart != null && noteEnd != null)
        // The ring is drawn after the lyrics, so it sits on top of them.
        drawCountdownRing(
            noteStart, nowMs, noteEnd,
            Offset(recX, recY),
            p, unit,
            options.notes || !options.lyrics || isClearVideo
        )

    // Passing true also draws the ".com" suffix after the logo.
    drawValueLabel(valuebar, barStroke, p, true)

    // --- Badges, laid out right to left on the valuebar row: accuracy first, then points.
    val badgeRadius = 4.2f * unit
    val firstRightInset = 5f * unit
    // This x position moves left after each badge.
    var collideX = w - firstRightInset
    if (options.score) {
        val pct = q.accuracyPercent(nowMs)
        if (pct != null) {
            // This forwards to drawTickLabel, which draws a pill that extends left from x and
            // returns its width, so the next badge can be placed to its left.
            val r = drawLabel(
                "$pct%",
                Offset(collideX, valuebar.y - 0.4f * unit),
                badgeRadius, p, defaultPalette.scoreColor
            )
            // The next badge starts 1.6 units to the left of this pill.
            collideX -= r + 1.6f * unit
        }
    }
    if (options.points) {
        val idx = q.indexAt(nowMs)
        if (idx != null) {
            // The index is zero-padded to five digits, as in the wide layout.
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
                // The pill is centred one half-height below separatorTop, so its top edge lands on
                // separatorTop. It is drawn at a fixed scale of 1.
                drawSeparatorMark(
                    Offset(w * 0.84f / 2, separatorTop + succeedHeight * 2 / 2),
                    succeedHeight, p, unit, 1f
                )
            }
        } else {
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


/**
 * Draws the "Can you hit every note?" pill centred on `center`. The pill is twice the text size
 * high and the text width plus 1.8 times the text size wide, and the whole group is scaled about
 * its centre by pulseScale.
 */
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
    // For example, a 100 px wide label at text size 10 gives a pill 118 px wide and 20 px high.
    val w = labelLayout.size.width + textSize * 1.8f

    // Scaling about the centre lets the pill grow or shrink in place without shifting its
    // position.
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

/**
 * Draws the title block used during the portrait handoff: title, optional subtitle and the tagline
 * pill on a translucent panel. Everything is measured first so the block can be centred
 * vertically, then it is drawn at the given alpha.
 */
private fun drawBody(
    canvas: DrawScope,
    data: SongShareData,
    options: ShortsOptions,
    textPainter: TextPainter,
    density: Float,
    alpha: Float,
    introReveal: Float,
) {
    // The block uses the left 84% of the width.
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

    // The block height is the title, plus half a line gap and the subtitle when there is one, plus
    // 1.6 line gaps, plus the pill (two header heights). For example, a 90 px title, no subtitle
    // and density 10 give 90 + 22.4 + 76 = 188.4 px.
    val totalHeight =
        titleLayout.size.height.toFloat() +
                (subtitleLayout?.let { lineSpacing * 0.5f + it.size.height } ?: 0f) +
                lineSpacing * 1.6f +
                headerHeight * 2f

    // Only the FullBackground layout with the chart on lifts the block to 30% of the height; every
    // other case centres it at 60%.
    val areaOffset = when {
        !options.notes -> 0.6f
        options.layout == ShortsLayout.FullBackground -> 0.3f
        else -> 0.6f
    }
    // This centres the block vertically on the chosen fraction of the height.
    val textTop = cardHeight * areaOffset - totalHeight / 2

    // Layout work has already been done at this point; a fully transparent block only skips the
    // drawing.
    if (alpha <= 0f) return

    // Partially transparent content is drawn into a layer carrying the alpha
    val useLayer = !(alpha >= 1f)
    // A partially transparent block is drawn into a layer with that alpha, so overlapping shapes
    // fade together. Every layer opened here is closed by the restore at the end.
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

    // The panel spans from 3·density to the card width, so its centre is half the card width plus
    // 1.5·density; that is where the 1.5·density shift in x comes from.
    canvas.drawText(
        titleLayout,
        topLeft = Offset(
            (cardWidth - titleLayout.size.width) / 2 + 1.5f * density,
            textTop
        )
    )

    // yOffset moves down past each text element that is drawn.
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

    // The pill begins 1.6 line gaps below the text, and its centre is one header height lower.
    val headerTop = yOffset + lineSpacing * 1.6f
    // The pulse grows from 0.85 to 1 and overshoots slightly through easeOutBack.
    drawHeader(
        canvas,
        Offset(cardWidth / 2 + 1.5f * density, headerTop + headerHeight),
        headerHeight,
        textPainter,
        density,
        0.85f + 0.15f * easeOutBack(introReveal)
    )

    // This closes the layer opened above only when it was opened.
    if (useLayer) {
        canvas.drawContext.canvas.restore()
    }
}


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
    // The default palette is detected by identity, as the colour choices below also do.
    val textColor = if (palette === defaultPalette) Color.White else palette.onSurface
    // Unless the whole gap is shown, the countdown only appears during the last three seconds
    val fadeEnd = if (showWholeGap) startOffset else maxOf(startOffset, nextNoteStart - 3.0)
    // Before the fade start nothing is drawn, so the ring appears exactly at the anchor or at 3 s
    // before the note.
    if (t < fadeEnd) return

    val remaining = nextNoteStart - t
    // Nothing is drawn once the note has started.
    if (remaining <= 0) return

    // Example: 2.3 s remaining gives displaySec 3 and inWindowAnim 0.7, which is the fraction of
    // the current second already used up.
    val displaySec = ceil(remaining).toInt()
    val inWindowAnim = (displaySec - remaining).toFloat()
    // In the last 3 s the ring switches to a large single digit in the accent colour.
    val inFlash = remaining <= 3.0
    // The ring fades in over 0.25 s after it first appears.
    val fadeIn = easeOutCubic(normalizeFraction(t - fadeEnd, 0.0, 0.25).toFloat())
    // The start and end are given in falling order, which turns this into a fade-out over the last
    // 0.15 s. For example, 0.075 s remaining gives fraction 0.5 and fadeOut 0.5.
    val fadeOut = (1 - normalizeFraction(remaining, 0.15, 0.0)).toFloat()
    val opacity = fadeIn * fadeOut
    val ringRadius = 8f * scale
    // This check runs after the values above are computed but before any layer is opened, so
    // returning here leaves no unmatched save.
    if (opacity <= 0f) return

    // A layer is used only while fading; it is closed by the restore at the end of the function.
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
    // The arc starts at twelve o'clock and shrinks as each second passes. With inWindowAnim 0.7 it
    // sweeps 360 × 0.3 = 108°.
    drawArc(
        color = activeColor,
        startAngle = -90f,
        sweepAngle = 360f * (1 - inWindowAnim),
        useCenter = false,
        topLeft = Offset(x = center.x - ringRadius, y = center.y - ringRadius),
        size = Size(ringRadius * 2, ringRadius * 2),
        style = Stroke(width = 0.6f * scale, cap = StrokeCap.Round),
    )

    // In flash mode only the whole-second digit is shown; otherwise the remaining time goes
    // through formatDuration, capped at `precision` seconds.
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

    // Each second the digit pops in at 1.35× and settles to 1 within the first 30% of that second.
    // At inWindowAnim 0.15, easeOutBack(0.5) ≈ 1.088, which gives a scale of about 0.969 as it
    // overshoots.
    val textScale = if (inFlash) {
        1.35f - 0.35f * easeOutBack(normalizeFraction(inWindowAnim.toDouble(), 0.0, 0.3).toFloat())
    } else {
        1f
    }
    // The text fades in over the first 12% of each second, so every new digit appears fresh.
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

/**
 * These two sizes (4.4 for compact, 5.6 otherwise) set both the logo height and its stroke size
 * through the aliases at the end of the file.
 */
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
    // The clip crops the scaled image to the rect. It is released when the block ends, so it does
    // not affect later drawing.
    clipRect(rect.left, rect.top, rect.right, rect.bottom) {
        // This fill shows wherever no image is drawn, including when the image is null.
        drawRect(color = Color(0xFF1E1838), topLeft = rect.topLeft, size = rect.size)
        // Images with zero size are skipped, which also avoids dividing by zero in the scale
        // below.
        if (image != null && image.width > 0 && image.height > 0) {
            // Taking the larger ratio makes the image cover the rect completely. Example: a
            // 1000×2000 image in a 1080×1920 rect gives s = max(1.08, 0.96) = 1.08 and a drawn
            // size of 1080×2160.
            val s = maxOf(rect.width / image.width, rect.height / image.height)
            val drawW = image.width * s
            val drawH = image.height * s
            // The image is always centred horizontally; only the vertical position follows the
            // focus point.
            val dx = rect.left + (rect.width - drawW) / 2
            // Centers the image on focusY while keeping the rect fully covered
            val dy = (focusY - drawH / 2).coerceIn(minOf(rect.bottom - drawH, rect.top), rect.top)

            // Continuing the example: focusY 672 gives 672 − 1080 = −408, which is clamped to
            // [1920 − 2160, 0] = −240, so the bottom edge stays covered.
            drawImage(
                image = image,
                dstOffset = IntOffset(dx.roundToInt(), dy.roundToInt()),
                dstSize = IntSize(drawW.roundToInt(), drawH.roundToInt()),
                filterQuality = FilterQuality.Medium,
            )
        }

        // The 60% black wash goes over the image inside the same clip.
        if (dimmed) {
            drawRect(
                color = Color.Black.copy(alpha = 0.6f),
                topLeft = rect.topLeft,
                size = rect.size,
            )
        }
    }
}

/**
 * Draws the single active lyric line in a rounded pill at the bottom of the rect. The pill's
 * opacity comes from the progress of the line that findActiveLine returns, and sung syllables are
 * coloured as in the scrolling list.
 */
private fun DrawScope.drawLyricLine(
    items: SongShareData,
    t: Double,
    rect: Rect,
    fontScale: Float,
    painter: ShareTextLayouter,
) {
    // When no line is active, nothing is drawn.
    val active = findActiveLine(items.lines, t) ?: return
    val line = items.lines[active.index]
    val progress = active.progress
    val style = FontWeight.Bold
    val maxWidth = rect.width * 0.82f
    // The call returns both the text layout and the character range of each syllable, which are
    // needed for the highlights.
    val (text, wordLayouts) = layoutLyricLine(line, fontScale, style, maxWidth, painter)

    val boxPadH = fontScale * 0.7f
    val boxPadV = fontScale * 0.4f
    val boxWidth = text.size.width + boxPadH * 2
    val boxHeight = text.size.height + boxPadV * 2
    val boxLeft = rect.left + (rect.width - boxWidth) / 2
    // The pill is anchored to the rect's bottom edge, so longer lines grow upward.
    val boxTop = rect.bottom - boxHeight
    val textLeft = boxLeft + boxPadH
    val textTop = boxTop + boxPadV

    // The layer below is opened only after this check, so an early return never leaves an
    // unmatched save.
    if (progress <= 0f) return
    val canvas = if (progress < 1f) drawContext.canvas else null
    if (canvas != null) {
        canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = progress })
    }

    // The pill and text are drawn inside the layer, so both fade together.
    drawRoundRect(
        color = Color(0xCC110D1B),
        topLeft = Offset(boxLeft, boxTop),
        size = Size(boxWidth, boxHeight),
        cornerRadius = CornerRadius(fontScale * 0.5f, fontScale * 0.5f),
    )
    drawText(textLayoutResult = text, topLeft = Offset(textLeft, textTop))
    // The highlights need the same text origin as the text, or the accent overlay would be
    // misaligned.
    drawWordHighlights(line, text, wordLayouts, textLeft, textTop, t)
    canvas?.restore()
}

/**
 * Word highlights and the countdown label take their accent colour from this scheme.
 */
private val colors: ThemeColors = darkScheme
private val backgroundColor = Color(0xFF110D1B)

/**
 * Draws the scrolling karaoke list. It picks the active phrase, lays out a window of up to 3
 * phrases before it and 4 after, stacks them vertically, and eases a virtual camera from the
 * previous line to the active one. Lines near the clip edges fade out, and the countdown label and
 * word highlights are drawn only on the active line.
 */
private fun drawNoteLine(
    canvas: DrawScope,
    song: SongShareData,
    timeSec: Double,
    text: String?,
    rect: Rect,
    maxFontPx: Float,
    measurer: TextPainter,
    centered: Boolean = false,
    tgtRatio: Float = 0.46f,
) {
    val phrases = song.phrases
    // Without phrases there is nothing to centre on, so nothing is drawn.
    if (phrases.isEmpty()) return

    val phraseGapSec = 0.30
    // A phrase stays active until 0.3 s after its end. Past the last phrase, the last one stays
    // active.
    var activePhraseIndex = phrases.indexOfFirst { it.end + phraseGapSec > timeSec }
    if (activePhraseIndex < 0) activePhraseIndex = phrases.size - 1

    // For the first phrase there is no previous end, so with −∞ the scroll progress is 1 at once.
    val prevPhraseEndSec = if (activePhraseIndex > 0) phrases[activePhraseIndex - 1].end + phraseGapSec else Double.NEGATIVE_INFINITY
    // The scroll takes 0.35 s from the previous phrase's end + 0.3. For example, a previous phrase
    // ending at 10.0 and t = 10.475 give progress 0.5.
    val progress = ((timeSec - prevPhraseEndSec) / 0.35).coerceIn(0.0, 1.0).toFloat()
    // This is a smoothstep, so the scroll starts and stops gently; 0.5 stays 0.5.
    val easedProg = progress * progress * (3 - 2 * progress)

    // The window is clamped to the list's bounds, so there are fewer lines near the start and end
    // of the song.
    val windowStart = maxOf(0, activePhraseIndex - 3)
    val windowEnd = minOf(phrases.size - 1, activePhraseIndex + 4)

    // pre-measure phrases
    val views = mutableMapOf<Int, Pair<TextLayoutResult, List<Pair<Int, Int>>>>()
    // The gap between stacked lines is 0.55 times the font size.
    val lineGapPx = maxFontPx * 0.55f // gap between stacked lines
    val contentWidth = rect.width * 0.88f

    // Only the active phrase is bold, so its wrapped height can differ from the same phrase laid
    // out as a neighbour.
    for (i in windowStart..windowEnd) {
        val view = layoutLyricLine(
            phrases[i],
            maxFontPx,
            if (i == activePhraseIndex) FontWeight.Bold else FontWeight.SemiBold,
            contentWidth,
            measurer,
        )
        views[i] = view
    }

    // Positions are measured from the top of the first laid-out line; the camera offset is added
    // at draw time.
    val positions = HashMap<Int, Float>()
    var cursor = 0f
    // Lines are stacked in order, each starting below the previous line's height plus the gap.
    for (i in windowStart..windowEnd) {
        // extra space before a phrase that follows a long pause
        if (centered && i > windowStart && phrases[i].lead >= 3.0) {
            cursor += (maxFontPx * 1.2f + maxFontPx * 0.15f)
        }
        positions[i] = cursor
        // The cursor moves past this line's height and the gap.
        cursor += views.getValue(i).first.size.height + lineGapPx
    }

    // Camera
    fun lineCenterY(i: Int): Float = positions.getValue(i) + views.getValue(i).first.size.height / 2f

    // Despite its name, this is the centre y of the active line.
    val activeTop = lineCenterY(activePhraseIndex)
    val targetActiveY: Float
    // Without a previous line in the window there is nothing to scroll from, so the camera stays
    // on the active line.
    if (activePhraseIndex > windowStart) {
        val prevTop = lineCenterY(activePhraseIndex - 1)
        targetActiveY = prevTop + (activeTop - prevTop) * easedProg
    } else {
        targetActiveY = activeTop
    }

    // The active line is held at tgtRatio of the rect height; activeBlockTop is the shift added to
    // every line's stacked position.
    val viewportTgtY = rect.top + rect.height * tgtRatio
    val activeBlockTop = viewportTgtY - targetActiveY

    // clip to the viewport
    val fadeRect = rect
    // Lines that scroll outside the rect are cut off at its edges.
    canvas.clipRect(fadeRect.left, fadeRect.top, fadeRect.right, fadeRect.bottom, ClipOp.Intersect) {
        for (i in windowStart..windowEnd) {
            val (layout, charRanges) = views.getValue(i)
            val blockTop = positions.getValue(i) + activeBlockTop
            val blockHeight = layout.size.height
            // Lines that lie wholly outside the rect are skipped.
            if (blockTop > rect.bottom || blockTop + blockHeight < rect.top) continue

            // Each line is centred horizontally on its own width.
            val tx = rect.left + (rect.width - layout.size.width) / 2
            val centerY = blockTop + layout.size.height / 2f

            // fade near the top and bottom edges
            val fadeZone = rect.height * 0.22f
            // This is the distance from the line's centre to the nearer edge. Within 22% of the
            // height from an edge the line fades with a smoothstep.
            val dist = minOf(centerY - rect.top, rect.bottom - centerY)
            var alpha = (dist / fadeZone).coerceIn(0f, 1f)
            alpha = alpha * alpha * (3 - 2 * alpha) // ease

            // Earlier lines lose 0.45 per step: one back gives 0.55, two back gives 0.1 × 0.9 =
            // 0.09, and three back drops to 0. Upcoming lines use 0.75.
            var colorAlpha = when {
                i < activePhraseIndex -> 1f - (activePhraseIndex - i) * 0.45f
                i == activePhraseIndex -> 1f
                else -> 0.75f
            }
            // The edge fade multiplies the role-based alpha, so both effects combine.
            colorAlpha = alpha * (colorAlpha.coerceAtLeast(0f) * if (i < activePhraseIndex - 1) 0.9f else 1f)

            drawText(layout, topLeft = Offset(tx, blockTop), alpha = colorAlpha)

            if (i == activePhraseIndex) {
                // The countdown text is set only when the chart is off, and it sits just above the
                // active line.
                if (text != null) {
                    val phraseLabel = text
                    val label = measurer.layoutText(
                        phraseLabel,
                        maxFontPx,
                        FontWeight.SemiBold,
                        colors.accent
                    )
                    val labelX = rect.left + (rect.width - label.size.width) / 2
                    // The label clears the line by 0.15 times the font size.
                    val labelY = blockTop - label.size.height - maxFontPx * 0.15f
                    drawText(label, topLeft = Offset(labelX, labelY), alpha = colorAlpha)
                }

                // Karaoke word highlighting
                drawWordHighlights(canvas, phrases[i], layout, charRanges, tx, blockTop, timeSec)
            }
        }
    }
}

/**
 * For each syllable with progress above zero, redraws the whole phrase in the accent colour,
 * clipped horizontally to the sung share of that syllable, so its letters fill from left to right.
 */
private fun drawWordHighlights(
    canvas: DrawScope,
    phrase: Phrase,
    layout: TextLayoutResult,
    charRanges: List<Pair<Int, Int>>,
    phraseX: Float,
    phraseY: Float,
    timeSec: Double,
) {
    phrase.syllables.forEachIndexed { si, syl ->
        val prog = PhraseBuilder.syllableProgress(syl, timeSec)
        // Syllables that have not started are skipped.
        if (prog <= 0f) return@forEachIndexed

        // charRanges is indexed like phrase.syllables; an empty range (end ≤ start) has no glyphs
        // to highlight.
        val (cs, ce) = charRanges[si]
        if (ce <= cs) return@forEachIndexed

        // The boxes of the first and last character give the syllable's left edge, top, bottom and
        // right edge.
        val startRect = layout.getBoundingBox(cs)
        val endRect  = layout.getBoundingBox(ce - 1)

        var endX = endRect.right
        // When a syllable wraps across lines, the sweep stops at the right edge of its first
        // character, and the vertical clip covers only the first line.
        if (layout.getLineForOffset(cs) != layout.getLineForOffset(ce - 1)) endX = startRect.right

        val wordLeft  = phraseX + startRect.left
        val wordTop   = phraseY + startRect.top
        // Example: a syllable 40 px wide at progress 0.25 gets a 10 px clip.
        val wordWidth = (endX - startRect.left) * prog

        val clipRight = phraseX + startRect.left + wordWidth
        val clipBottom = phraseY + startRect.bottom

        // redraw the sung part of the syllable in the accent colour
        canvas.clipRect(wordLeft, wordTop, clipRight, clipBottom, ClipOp.Intersect) {
            // The full layout is drawn, and the clip exposes only the sung part.
            drawText(layout, color = colors.accent, topLeft = Offset(phraseX, phraseY))
        }
    }
}

/**
 * Builds the phrase text by joining the syllables of each word group with no separator and putting
 * one space between groups, and records each syllable's [start, end) character range. For example,
 * groups [[0,1],[2]] over "hel", "lo", "world" give "hello world" with ranges (0,3), (3,5) and
 * (6,11).
 */
private fun layoutLyricLine(
    phrase: Phrase,
    maxFontPx: Float,
    weight: FontWeight,
    maxWidth: Float,
    measurer: TextPainter,
): Pair<TextLayoutResult, List<Pair<Int, Int>>> {
    val sb = StringBuilder()
    // Every slot starts as (0,0), so a syllable that is in no group keeps an empty range and is
    // skipped by the highlighter.
    val charRanges = MutableList(phrase.syllables.size) { Pair(0, 0) }

    // groupSyllables returns lists of syllable indices; their order sets the order of the text.
    val wordGroups = PhraseBuilder.groupSyllables(phrase.syllables)
    wordGroups.forEachIndexed { wi, group ->
        group.forEach { gi ->
            val start = sb.length
            sb.append(phrase.syllables[gi].text)
            charRanges[gi] = Pair(start, sb.length)
        }
        // No space is appended after the last group.
        if (wi < wordGroups.size - 1) sb.append(' ')
    }

    val phraseText = sb.toString()
    // Lines are centred and wrap at maxWidth, always in white; the highlight colour is laid over
    // them later.
    return measurer.layoutAnnotated(
        AnnotatedString(phraseText),
        maxFontPx,
        weight,
        Color.White,
        maxWidth,
        TextAlign.Center,
    ) to charRanges
}

/**
 * Returns the low and high pitch of the chart's rows, smoothed over time so the rows glide instead
 * of jumping. `cursor` is passed through as pitchRange's minimum span.
 */
private fun smoothedPitchPair(
    song: SongShareData, timeSec: Double, cursor: Double
): Pair<Double, Double> {
    // cosine-squared weighted average over samples within 2 s, every 0.25 s
    val k = 2.0; val step = 0.25
    // The same weighting is run once for the low pitch and once for the high pitch.
    fun avg(f: (Pair<Double, Double>) -> Double): Double {
        var s = 0.0; var ws = 0.0
        // The samples fall on multiples of 0.25 s within 2 s of timeSec. For timeSec = 10, t runs
        // from 32 to 48, which gives 17 samples.
        var t = ceil((timeSec - k) / step).toLong()
        val end = floor((timeSec + k) / step).toLong()
        while (t <= end) {
            val tt = t * step
            // u goes from −π/2 to π/2 across the window, so the weight cos²u is 1 at the centre,
            // 0.5 one second away and 0 at the edges.
            val u = (tt - timeSec) / k * PI / 2
            val w = cos(u).let { it * it }
            // Each t is the cache key of a 0.25 s slide, so repeated frames mostly hit
            // pitchRange's cache.
            s += f(leadPairAt(song, cursor, t)) * w; ws += w
            t++
        }
        // If the weights add up to zero, the nearest slide's value is used unweighted.
        return if (ws > 0) s / ws else f(leadPairAt(song, cursor, Math.rint(timeSec / step).toLong()))
    }
    return avg { it.first } to avg { it.second }
}

/**
 * Trims, drops any leading '~', then trims again; null becomes an empty string. For example, " ~la
 * " becomes "la".
 */
private fun cleanLyric(note: Note): String = note.lyric?.trim()?.trimStart('~')?.trim().orEmpty()

// layout calculation logic
private fun getLabelLayout(song: SongShareData, idx: Int, font: Float, measurer: TextPainter): TextLayoutResult? =
    song.states.getOrPut(idx.toLong() * 100000L + (font * 10).roundToInt()) {
        // The cache key packs the note index with the font size in tenths. Index 3 at 12.34 px
        // gives 300000 + 123 = 300123.
        val note = song.notes[idx]
        // The type codes add a prefix to the label; any other type adds nothing.
        val prefix = when (note.type) {
            "*" -> "★ "
            "F" -> "Free "
            "G" -> "★ Rap "
            "R" -> "Rap "
            else -> ""
        }
        // Blank lyrics give null, and getOrPut stores nothing for a null result, so these notes
        // are looked up again on each call.
        val text = cleanLyric(note).ifEmpty { null } ?: return@getOrPut null
        measurer.layoutText(prefix + text, font, FontWeight.SemiBold, Color.White)
    }

// time warp
private fun smoothedValueAt(
    song: SongShareData, noteCursor: Double, fontSize: Float, liveX: Float, measurer: TextPainter
): Float {
    // cosine-squared weighted average, each sample clamped to [fontSize, fontSize * 1.8]
    val lo = fontSize.toDouble(); val hi = fontSize * 1.8
    // Here fontSize is, from drawChart, the base pixels per second. Each crowding score is clamped
    // to 1–1.8 times that, so dense lyrics can stretch time by up to 80%. With a base of 120 px/s,
    // a score of 150 stays 150 and a score of 400 becomes 216.
    val k = 2.0; val step = 0.25
    var s = 0.0; var ws = 0.0
    // The window is the same 0.25 s grid over ±2 s as in smoothedPitchPair, weighted by cos².
    var t = ceil((noteCursor - k) / step).toLong()
    val end = floor((noteCursor + k) / step).toLong()
    while (t <= end) {
        val nt = t * step
        val u = (nt - noteCursor) / k * PI / 2
        val w = cos(u).let { it * it }
        // liveX is passed to score as the label font size.
        s += score(song, liveX, measurer, t).coerceIn(lo, hi) * w; ws += w
        t++
    }
    // If the weights add up to zero, the nearest slide's clamped score is used instead.
    return (if (ws > 0) s / ws else score(song, liveX, measurer, Math.rint(noteCursor / step).toLong()).coerceIn(lo, hi)).toFloat()
}

// cached per parameter pair
private fun getPitchCurve(song: SongShareData, fontSize: Float, liveX: Float, measurer: TextPainter): TimeWarpCurve {
    // The key combines the rounded base px/s with the label font size in tenths; 120 px/s and 30.5
    // px give 12000305. drawScale builds its curve through this same path with the same values, so
    // it reuses the curve drawChart cached.
    val key = fontSize.roundToLong() * 100000 + (liveX * 10).roundToInt()
    song.touch(key)
    // The curve is built once per key and then reused every frame.
    return song.entries.getOrPut(key) { buildCurve(song, fontSize, liveX, measurer) }
}

/**
 * Integrates the smoothed px/s over time, so the cumulative array gives each moment's horizontal
 * position in pixels. The curve spans 20 s beyond the earliest and latest of the range bounds and
 * note times, which keeps it covering the whole chart window.
 */
private fun buildCurve(song: SongShareData, maxFontSize: Float, fixedX: Float, measurer: TextPainter): TimeWarpCurve {
    val cStart = minOf(song.from, song.notes.minOfOrNull { it.start } ?: song.from) - 20.0
    val cEnd = maxOf(song.to, song.notes.maxOfOrNull { it.start + it.duration } ?: song.to) + 20.0
    // cumulative integral sampled at 120 Hz (trapezoidal rule)
    val n = ((cEnd - cStart) * 120).toInt() + 2
    // Sized at 120 samples per second; a 200 s span gives 24002 entries, and cum[0] = 0 is the
    // origin.
    val cum = DoubleArray(n)
    var prevV = smoothedValueAt(song, cStart, maxFontSize, fixedX, measurer).toDouble()
    for (i in 1 until n) {
        val v = smoothedValueAt(song, cStart + i.toDouble() / 120, maxFontSize, fixedX, measurer).toDouble()
        // Each step adds the average of two neighbouring speeds times 1/120 s. For example, 120
        // and 126 px/s add 1.025 px.
        cum[i] = cum[i - 1] + (prevV + v) / 2 / 120
        prevV = v
    }
    // The curve keeps its start time with the array, so a time can be turned into an index.
    return TimeWarpCurve(cStart, cum, maxFontSize)
}

// Theme-agnostic cards fall back to the dark scheme for trail and label colours.


private fun DrawScope.drawChart(
    data: SongShareData,
    time: Double,
    bounds: Rect,
    dim: Boolean,
    labelText: StringAtlasIndex,
    unit: Float,
    hideProgress: Boolean = false,
    compact: Boolean = size.width > size.height,
    pitchSpan: Double = if (compact) 12.0 else 9.0,
    labelFontSize: Float = (if (compact) 3f else 3.5f) * unit,
    visibleSeconds: Float = if (compact) 9f else 4.5f,
    minBarHeight: Float = 0f,
    colors: ThemeColors = defaultPalette,
    bands: List<Pair<Double, Boolean>>? = null,
    onNoteBox: ((Rect, Int) -> Unit)? = null,
    collectBoxes: Boolean = true,
) {
    // The default palette gets white labels; other palettes use their own text colour.
    val primary = if (colors === defaultPalette) Color.White else colors.text
    // The visible pitch range is at least pitchSpan semitones and follows the smoothed note range.
    val (start, end) = smoothedPitchPair(data, time, pitchSpan)
    // This is the pixel height of one semitone. A 300 px chart showing 12 semitones gives 25 px
    // rows.
    val rowHeight = (bounds.height / (end - start)).toFloat()
    // The smoothed speed here uses the same base rate and font size as the curve below, so the
    // window span matches the scroll.
    val pxPerSecond = smoothedValueAt(
        data, time, bounds.width / visibleSeconds, labelFontSize, labelText,
    )
    // This is how many seconds fit across the chart at the current speed; the trail looks back 30%
    // of it.
    val windowSpan = (bounds.width / pxPerSecond).toDouble()
    // The current time is pinned 30% from the left edge; notes scroll towards it from the right.
    val cursorX = bounds.left + bounds.width * 0.3f
    val pitchCurve = getPitchCurve(
        data, bounds.width / visibleSeconds, labelFontSize, labelText,
    )
    // The x of any time is cursorX plus the difference between its curve position and this one.
    val cursorPos = pitchCurve.positionAt(time)

    // Clip everything drawn for the chart to the card bounds so note bars and
    // their labels scroll off the card edges instead of spilling around it.
    clipRect(
        bounds.left,
        bounds.top,
        bounds.right,
        bounds.bottom,
    ) {
        // The dimmed variant uses a fixed translucent dark fill instead of the palette's chart
        // background.
        drawRect(
            if (dim) Color(0xFF110D1B).copy(alpha = 0.55f) else colors.chartBackground,
            bounds.topLeft,
            bounds.size
        )

        // Tint the rows of black keys so the semitone of each row reads at a glance.
        for (note in floor(start).toInt()..ceil(end).toInt()) {
            // The loop covers every whole pitch in the visible range; only black-key rows are
            // tinted.
            if (!isBlackKey(note)) continue
            val blackKeyFill = if (dim) Color.Black.copy(alpha = 0.18f) else colors.blackKeyRow
            // Rows are centred on their pitch, so the band spans half a row above and below that
            // y.
            val lineY = pitchToY(bounds, start, rowHeight, note.toDouble())
            drawRect(
                blackKeyFill,
                Offset(
                    bounds.left,
                    lineY - rowHeight / 2
                ), Size(bounds.width, rowHeight)
            )
        }

        // Markers for hit and missed spans inside the visible window. Drawn
        // before the note bars and trail so those paint on top.
        if (bands != null) {
            // timeAt inverts the warp curve to find the times at the chart's left and right edges,
            // so only bands inside the window are drawn.
            val leftWindowSec = pitchCurve.timeAt(cursorPos - (cursorX - bounds.left))
            val rightWindowSec = pitchCurve.timeAt(cursorPos + (bounds.right - cursorX))
            // The default palette draws bands in white; other palettes use their text colour.
            val bandFill = if (dim) Color.White else colors.text
            // At least 1px so the hairline never vanishes.
            val bandWidth = max(
                1f,
                0.5.dp.toPx()
            )
            // The binary search assumes bands are sorted by time. A miss returns −(insertion
            // point) − 1, so found = −4 becomes index 3.
            val found = bands.binarySearchBy(leftWindowSec) { it.first }
            var index = if (found < 0) -found - 1 else found
            // The loop stops at the first band past the right edge.
            while (index < bands.size && bands[index].first <= rightWindowSec) {
                val (elementTime, caught) = bands[index]
                // Caught bands are drawn brighter and 1.6 times wider than missed ones.
                val px = timeToX(cursorX, pitchCurve, cursorPos, elementTime)
                drawLine(
                    bandFill.copy(alpha = if (caught) 0.22f else 0.08f),
                    Offset(px, bounds.top),
                    Offset(px, bounds.bottom),
                    strokeWidth = if (caught) bandWidth * 1.6f else bandWidth
                )
                index++
            }
        }
        // Bar thickness follows the row height, with an optional floor.
        val barHeight = max(rowHeight * (if (compact) 0.62f else 0.8f), minBarHeight)
        // Stack-aware label placement: remember each drawn label per
        // pitch. When a new label is within ±2 semitones of an already-drawn
        // one AND their x-bounds would overlap, slide it right just enough
        // to clear the previous chip.
        val placeLabels = ArrayList<Pair<Rect, Int>>()
        // Hit label in the current frame — drawn on top of all others
        // so it's never covered by neighbouring labels.
        var hitLabel: Pair<Rect, Note>? = null
        // Every note is measured each frame; notes outside the chart are skipped after their x
        // range is known.
        data.notes.forEachIndexed { idx, note ->
            val barLeft = timeToX(cursorX, pitchCurve, cursorPos, note.start)
            // The width is at least the bar height, so very short notes still show as round dots.
            val widthPx =
                max(timeToX(cursorX, pitchCurve, cursorPos, note.start + note.duration) - barLeft, barHeight)
            // Notes that lie entirely off the chart horizontally are skipped, including their
            // labels.
            if (barLeft + widthPx < bounds.left || barLeft > bounds.right) return@forEachIndexed
            // A note is active over [start, start + duration).
            val active = time >= note.start && time < note.start + note.duration
            // The fill is chosen in order: unscored, active, passed (coloured by accuracy unless
            // hideProgress), special upcoming types, and plain upcoming.
            val hitFill = when {
                !note.scored -> colors.noteUpcoming.copy(alpha = 0.45f)
                active -> colors.noteActive
                time > note.start + note.duration -> {
                    // Passed notes with an accuracy of at least 0.8 count as hits, at least 0.5 as
                    // OK, and lower as misses. A missing score or hidden progress gives the
                    // neutral passed colour.
                    data.accuracy.takeIf { !hideProgress }?.getOrNull(idx)?.let { score ->
                        if (score >= 0.8) colors.noteHit else if (score >= 0.5) colors.noteOk else colors.noteMiss
                    } ?: colors.notePassed
                }
                // Upcoming notes of types "*" and "G" are drawn in the OK colour.
                note.type == "*" || note.type == "G" -> colors.noteOk
                else -> colors.noteUpcoming
            }
            // Unpitched notes sit at the middle of the visible range, so they move with the rows.
            val rowIndex = if (note.pitched) note.midi.toDouble() else (start + end) / 2
            // This pitch value is used only for label stacking; unpitched notes use the middle of
            // the song's range.
            val pitch = if (note.pitched) note.midi else (data.lowPitch + data.highPitch) / 2
            // pitchToY returns the row centre; subtracting half the bar height gives the bar's
            // top.
            val baseY = pitchToY(bounds, start, rowHeight, rowIndex) - barHeight / 2
            // Snap the bar to a whole pixel row.
            val snapY = round(baseY)
            drawRoundRect(
                hitFill,
                Offset(
                    barLeft,
                    snapY
                ), Size(widthPx, barHeight), cornerRadius = CornerRadius(barHeight / 2)
            )
            // Only active pitched notes report their box and become the hit label. If several are
            // active at once, the last one in note order wins.
            if (active && note.pitched) {
                val hitRect = Rect(barLeft, snapY, barLeft + widthPx, snapY + barHeight)
                // The callback receives the bar's on-screen rect and note index, whatever
                // collectBoxes is set to.
                onNoteBox?.invoke(hitRect, idx)
                if (collectBoxes && !hideProgress) hitLabel = hitRect to note
            }
            // Notes without lyric text get no label, and they are left out of the stacking list.
            val layout = getLabelLayout(data, idx, labelFontSize, labelText) ?: return@forEachIndexed
            // The label sits just under the bar, snapped to a whole pixel like the bar.
            val labelY = round(snapY + barHeight + rowHeight * 0.08f)
            // Progressive stacking: nudge the label right past nearby chips.
            var labelLeft = barLeft
            // A single pass over the labels placed so far: any label within 2 semitones that
            // overlaps horizontally pushes this one right. Example: a placed label ending at 200
            // px with font 10 moves a 40 px label from x = 190 to 203.
            for ((placed, midi) in placeLabels) {
                if (abs(midi - pitch) <= 2 &&
                    labelLeft < placed.right + labelFontSize * 0.3f &&
                    labelLeft + layout.size.width > placed.left
                ) {
                    labelLeft = placed.right + labelFontSize * 0.3f
                }
            }
            // The label is recorded at its final position, so later labels stack against it.
            placeLabels += Rect(
                labelLeft,
                labelY,
                labelLeft + layout.size.width,
                labelY + layout.size.height
            ) to pitch
            // The active scored note's label takes the active colour; other labels use the primary
            // colour, dimmer for unscored notes.
            val labelColor = when {
                active && note.scored -> colors.noteActive
                else -> primary.copy(alpha = if (note.scored) 0.92f else 0.6f)
            }
            drawText(layout, labelColor, Offset(labelLeft, labelY))
        }

        // Trail stroke width, slightly thinner on compact cards.
        val trailWidth = if (compact) {
            // The trail is at least 0.24 units wide on compact charts and 0.28 otherwise, and
            // grows with the row height.
            max(0.24f * unit, rowHeight * 0.2f)
        } else {
            max(0.28f * unit, rowHeight * 0.24f)
        }
        // The trail samples must be ordered by time for lowerBound and the early break below.
        val trail = data.mvHit
        // The trail starts 30% of a window before now; with hideProgress it starts at the end and
        // draws nothing.
        val trailStart = if (hideProgress) trail.size else lowerBound(trail, time - windowSpan * 0.3)
        val playedPath = Path()
        // These holders carry the run state (path open, last hit flag) into strokeWithGradient
        // across flushes.
        val pathOpen = AtomicReference<Boolean?>(false)
        val lastHit = AtomicReference<Boolean?>(false)
        // prevSample drives the gap test, and lastTrailPoint becomes the trail head.
        var prevSample: PitchPoint? = null
        var lastTrailPoint: PitchPoint? = null
        for (i in trailStart until trail.size) {
            val sample = trail[i]
            // Samples after the current time are not drawn.
            if (sample.time > time) break
            lastTrailPoint = sample
            // The first sample and any jump of more than 0.12 s count as gaps.
            val gap = prevSample?.let { sample.time - it.time > 0.12 } ?: true
            // Start a new run after a time gap or a hit/miss change, so pause
            // sections get no connecting line. A colour change without a gap
            // starts the new run at the previous sample.
            if (!gap && sample.hit == lastHit.get()) {
                playedPath.lineTo(
                    timeToX(cursorX, pitchCurve, cursorPos, sample.time),
                    touchXtoNote(data, bounds, start, rowHeight, sample)
                )
            } else {
                val joinFrom = prevSample.takeIf { !gap }
                // This flushes the run collected so far in its own colour and resets the path;
                // with no open run it does nothing.
                strokeWithGradient(
                    pathOpen,
                    lastHit,
                    colors,
                    this,
                    playedPath,
                    trailWidth
                )
                // The new colour is set only after the flush, so the finished run is stroked in
                // its old colour.
                lastHit.set(sample.hit)
                // A colour change without a time gap starts the new run at the previous sample, so
                // the trail looks continuous.
                if (joinFrom != null) {
                    playedPath.moveTo(
                        timeToX(cursorX, pitchCurve, cursorPos, joinFrom.time),
                        touchXtoNote(data, bounds, start, rowHeight, joinFrom)
                    )
                    playedPath.lineTo(
                        timeToX(cursorX, pitchCurve, cursorPos, sample.time),
                        touchXtoNote(data, bounds, start, rowHeight, sample)
                    )
                } else {
                    playedPath.moveTo(
                        timeToX(cursorX, pitchCurve, cursorPos, sample.time),
                        touchXtoNote(data, bounds, start, rowHeight, sample)
                    )
                }
                // Marks the path open so the next flush strokes it.
                pathOpen.set(true)
            }
            // Kept for the next gap test and join.
            prevSample = sample
        }
        // This final flush strokes whatever run is still open when the loop ends.
        strokeWithGradient(pathOpen, lastHit, colors, this, playedPath, trailWidth)
        // Trail head: spinner while hitting, dot otherwise.
        val headPoint = lastTrailPoint?.takeIf { time - it.time < 0.12 }
        // The head appears only if the latest sample is within 0.12 s of now, and it is drawn at
        // the cursor x, not at the sample's time.
        if (headPoint != null) {
            // A hit draws the animated spinner, 1.5 times the trail width; a miss draws a plain
            // dot 1.15 times the trail width.
            if (headPoint.hit) {
                drawSpinner(
                    this,
                    Offset(cursorX, touchXtoNote(data, bounds, start, rowHeight, headPoint)),
                    trailWidth * 1.5f,
                    colors.trailHeadHit,
                    time,
                )
            } else {
                drawCircle(
                    colors.trailHeadMiss,
                    trailWidth * 1.15f,
                    Offset(cursorX, touchXtoNote(data, bounds, start, rowHeight, headPoint))
                )
            }
        }

        // Cursor line, drawn after the trail so it stays on top.
        drawLine(
            colors.cursor, Offset(cursorX, bounds.top),
            Offset(
                cursorX,
                bounds.bottom
            ), strokeWidth = max(0.18f * unit, rowHeight * 0.08f)
        )

        // Hit label last — always on top of every other label.
        hitLabel?.let { (hitRect, note) ->
            val verdict = if (data.showAccuracy) {
                // Without a fresh sample within 0.12 s, rateNote returns 0 and the pill shows text
                // only.
                val head = lastTrailPoint?.takeIf { time - it.time < 0.12 }
                // Verdicts map to drawLabel modes: 2 adds a tick, 1 and −1 add arrows, 0 shows
                // text only. With accuracy hidden, mode 2 is always used.
                rateNote(head, note, data.trailShift, data.ignoreOctave)
            } else 2
            // This is the top-level drawLabel, which draws the note-name pill above the hit box.
            // It is drawn last so no other label covers it.
            drawLabel(
                this,
                noteName(note.midi),
                verdict,
                hitRect,
                bounds,
                cursorX,
                labelFontSize,
                labelText.measurer,
                labelText.style,
                colors
            )
        }
    }
}

/**
 * Verdict for the hint-label colour: 0 = no reading, 2 = hit,
 * 1 = negative deviation from the target, -1 = any other miss.
 */
fun rateNote(point: PitchPoint?, note: Note, trailShift: Int, ignoreOctave: Boolean): Int {
    if (point == null) return 0
    if (point.hit) return 2
    // trailShift is added to the sung pitch before it is compared with the target.
    val sung = point.midi + trailShift
    // Whether ignoreOctave folds octaves is decided inside centsDeviation; only the sign of the
    // result is used here.
    val off = centsDeviation(sung, note.midi, ignoreOctave)
    return if (off < 0.0) 1 else -1
}


// mode: 0 = text only, 1 / -1 = arrow up / down, anything else = tick; mode 2 also outlines the pill.
fun drawLabel(
    f: DrawScope, text: String, mode: Int, c: Rect, textZone: Rect,
    textCentreX: Float, unit: Float, measurer: TextMeasurer,
    family: FontFamily, accent: ThemeColors
) {
    // Converting unit px to sp makes the text size equal unit pixels at the scope's density.
    val tSize = with(f) { unit.toSp() }
    // The text is measured in white; colour only matters for the icon, which uses its own paint.
    val layout = measurer.measure(text, TextStyle(Color.White, tSize, FontWeight.Bold, fontFamily = family), density = f)
    // The padding scales with unit, so the pill keeps its proportions at any size.
    val padX = unit * 0.54f; val padY = unit * 0.23f
    val iconBox = if (mode == 0) 0f else unit * 0.80f
    val iconGap = if (mode == 0) 0f else unit * 0.31f
    // Width and height come from the text size in whole pixels.
    val width = padX * 2 + layout.size.width + iconGap + iconBox
    // The height follows the measured text height plus vertical padding.
    val height = padY * 2 + layout.size.height
    // The pill is centred on textCentreX and kept 2 px inside textZone. The maxOf keeps the upper
    // limit at least the lower one, so a pill wider than the zone is pinned to its left edge
    // instead of failing in coerceIn.
    val left = (textCentreX - width / 2).coerceIn(textZone.left + 2f, maxOf(textZone.left + 2f, textZone.right - width - 2f))
    // The pill sits 0.31 units above the note box, but never above the zone's top plus 2 px.
    val top = (c.top - height - unit * 0.31f).coerceAtLeast(textZone.top + 2f)
    // This local bg sets only the icon stroke colour: white for mode 0, success for mode 2, and
    // the score colour otherwise. The pill itself is always translucent black.
    val bg = when (mode) { 0 -> Color.White; 2 -> accent.success; else -> accent.score }
    // A radius of height / 2 makes the ends fully round.
    f.drawRoundRect(color = Color.Black.copy(alpha = 0.62f), topLeft = Offset(left, top), size = Size(width, height), cornerRadius = CornerRadius(height / 2, height / 2))
    // Only hits get the green outline.
    if (mode == 2) f.drawRoundRect(color = accent.success.copy(alpha = 0.9f), topLeft = Offset(left, top), size = Size(width, height), cornerRadius = CornerRadius(height / 2, height / 2), style = Stroke(unit * 0.115f))
    f.drawText(layout, topLeft = Offset(left + padX, top + padY))
    // Text-only pills end here, with no icon space reserved.
    if (mode == 0) return
    val iconLeft = left + padX + layout.size.width + iconGap; val cy = top + height / 2
    val icon = Path()
    // Mode 1 draws an upward chevron plus a vertical stem; mode −1 mirrors it downward.
    if (mode == 1) {
        icon.moveTo(iconLeft, cy + iconBox * 0.15f); icon.lineTo(iconLeft + iconBox / 2, cy - iconBox * 0.40f); icon.lineTo(iconLeft + iconBox, cy + iconBox * 0.15f)
        icon.moveTo(iconLeft + iconBox / 2, cy - iconBox * 0.40f); icon.lineTo(iconLeft + iconBox / 2, cy + iconBox * 0.45f)
    } else if (mode == -1) {
        icon.moveTo(iconLeft, cy - iconBox * 0.15f); icon.lineTo(iconLeft + iconBox / 2, cy + iconBox * 0.40f); icon.lineTo(iconLeft + iconBox, cy - iconBox * 0.15f)
        icon.moveTo(iconLeft + iconBox / 2, cy + iconBox * 0.40f); icon.lineTo(iconLeft + iconBox / 2, cy - iconBox * 0.45f)
    } else {
        // Any other mode, including 2, draws a tick mark.
        icon.moveTo(iconLeft, cy); icon.lineTo(iconLeft + iconBox * 0.38f, cy + iconBox * 0.35f); icon.lineTo(iconLeft + iconBox, cy - iconBox * 0.35f)
    }
    // The icon is stroked with round caps and joins at 0.154 units.
    f.drawPath(icon, bg, style = Stroke(unit * 0.154f, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/**
 * Draws the sing screen's timeline: a nine-row chart zoomed in whole 1.08 steps, plus a countdown
 * ring once the lead-in has begun. It returns a TimelineMapper built on the same cached warp
 * curve, with the cursor at 30% of the width, so callers can map times to x.
 */
fun drawScale(
    f: DrawScope, data: SongShareData, pos: Double, c: Rect,
    measurer: TextMeasurer, family: FontFamily, themeColors: ThemeColors?,
    breaks: List<Pair<Double, Boolean>>?,
    scale: Float,
    onScaleCommit: ((Rect, Int) -> Unit)? = null
): TimelineMapper {
    // A null palette, or one equal to the default, becomes the defaultPalette instance itself, so
    // the identity checks in drawChart and drawCountdownRing see the default.
    @Suppress("NAME_SHADOWING") val themeColors = (themeColors?.takeIf { it != defaultPalette }) ?: defaultPalette
    // The chart shows nine semitone rows, and the label size follows the row height.
    val rows = 9; val rowHeight = (c.bottom - c.top) / rows
    // The label font is 62% of a row, kept between 14 and 22 sp.
    val mainSize = (rowHeight * 0.62f).coerceIn(with(f) { 14.sp.toPx() }, with(f) { 22.sp.toPx() })
    val paint = TextPainter(f, measurer, family)
    // Snap the zoom to whole steps of 1.08.
    val startCol = kotlin.math.round((kotlin.math.ln(scale.coerceAtLeast(0.01f).toDouble()).toFloat() / kotlin.math.ln(1.08f.toDouble()).toFloat()).toDouble()).toFloat()
    val referenceWidthDp = 150
    // This is the chart width measured in 150 dp steps; it sets the base number of visible
    // seconds.
    val minCol = (c.right - c.left) / with(f) { referenceWidthDp.dp.toPx() }
    // The base seconds, clamped to 4.5–8, are divided by 1.08 per zoom step. Example: scale 1.2
    // gives ln 1.2 / ln 1.08 ≈ 2.37, rounded to 2, so 8 s becomes 8 / 1.1664 ≈ 6.86 s.
    val aimScale = minCol.coerceIn(4.5f, 8.0f) / Math.pow(1.08f.toDouble(), startCol.toDouble()).toFloat()
    val isDefaultPalette = themeColors === defaultPalette
    // The positional arguments are: dim only for the default palette, progress shown, not compact,
    // a 9-semitone span, mainSize labels, aimScale seconds visible, a minimum bar height of 18 dp
    // or two rows, and collectBoxes false, so no hit label is drawn here.
    drawChart(f, data, pos, c, isDefaultPalette, paint, sizeFactor(f.size), false, false, rows * 1.0, mainSize, aimScale, minOf(with(f) { 18.dp.toPx() }, rowHeight * 2f), themeColors, breaks, onScaleCommit, false)
    // Width / aimScale and mainSize match the key drawChart just used, so this returns the cached
    // curve.
    val spread = buildTimeWarpCurve(data, (c.right - c.left) / aimScale, mainSize, paint)
    // This matches drawChart's cursor at 30% of the width, which keeps the mapper aligned with
    // what was drawn.
    val markLine = c.left + (c.right - c.left) * 0.30f
    val cursorMap = TimelineMapper(spread, markLine)
    // With no look-ahead limit, the next entrance is found however far away it is.
    val firstSpoken = findNoteAtTime(data, pos, Double.POSITIVE_INFINITY)
    if (firstSpoken != null) {
        // With no earliest start and no maximum lead, the lead-in runs from the previous phrase
        // end + 0.3; for the first phrase it starts at −∞, so the ring shows immediately.
        val liveGap = findGapBefore(data, firstSpoken, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)
        if (liveGap != null && pos >= liveGap) {
            // The ring is sized from the smaller of 22% of the height and 12% of the width.
            val ringSize = minOf((c.bottom - c.top) * 0.22f, (c.right - c.left) * 0.12f)
            val ringX = c.left + (c.right - c.left) * 0.15f
            // Ring y is the y of c's centre.
            val ringY = c.center.y
            // The ring's radius is 8 times the scale argument, so dividing by 8 makes the radius
            // ringSize. Int.MAX_VALUE lets long waits read as m:ss.
            drawCountdownRing(f, firstSpoken, pos, liveGap, Offset(ringX, ringY), paint, ringSize / 8.0f, true, Int.MAX_VALUE, themeColors)
            return cursorMap
        }
    }
    // Both paths return the same mapper; the ring is only extra drawing.
    return cursorMap
}

private fun drawValueLabel(f: DrawScope, pos: Offset, size: Float, paint: TextPainter, anyLight: Boolean) {
    // The value returned here is used as the x advance where the suffix begins.
    val dot = measureLogo(f, pos, size, defaultPalette, !anyLight)
    if (!anyLight) return
    // The suffix is 62% of the logo size, in semi-transparent white.
    val brand = paint.layoutText(".com", size * 0.62f, FontWeight.Bold, Color.White.copy(alpha = 0.72f))
    val x = pos.x + dot + size * 0.04f
    // The suffix's first baseline is placed 0.83 × size below pos, lining it up with the logo.
    val y = pos.y + size * 0.83f - brand.firstBaseline
    f.drawText(brand, topLeft = Offset(x, y))
}

private fun drawTickLabel(f: DrawScope, text: String, pos: Offset, size: Float, paint: TextPainter, color: Color): Float {
    val measured = paint.layoutText(text, size, FontWeight.Bold, color)
    // The pill is right-aligned: it extends left from pos.x, and its width is the text plus 0.6 ×
    // size padding on each side.
    val pillWidth = measured.size.width + size * 1.2f
    val dim = size * 1.7f
    val pillColor = Color(3004239131L)
    val x = pos.x
    val y = pos.y
    // Round ends come from a corner radius of half the pill height (1.7 × size).
    f.drawRoundRect(color = pillColor, topLeft = Offset(x - pillWidth, y), size = Size(pillWidth, dim), cornerRadius = CornerRadius(dim / 2, dim / 2))
    // The text is inset 0.6 × size from the pill's left edge and centred vertically.
    val textX = x - pillWidth + size * 0.6f
    val textY = y + (dim - measured.size.height) / 2
    f.drawText(measured, topLeft = Offset(textX, textY))
    return pillWidth
}




/**
 * Draws the quick-mode headline at the bottom of a landscape frame: title, optional artist and the
 * tagline pill over a gradient. revealProgress fades the whole group through a layer, and
 * headlineProgress pops the pill.
 */
private fun DrawScope.drawHeadline(
    data: SongShareData,
    painter: TextPainter,
    scale: Float,
    revealProgress: Float,
    headlineProgress: Float,
) {
    val w = size.width
    val h = size.height
    // Landscape frames use smaller type than portrait ones.
    val horizontal = w > h
    val textColor = Color.White
    val subColor = Color.White.copy(alpha = 0.78f)

    // A caption with no reveal draws nothing, so no layer is opened.
    if (revealProgress <= 0f) return

    val titleLayout = painter.layoutText(
        AnnotatedString(data.title),
        (if (horizontal) 5.0f else 6.4f) * scale,
        FontWeight.Bold,
        textColor,
        w * 0.86f,
        TextAlign.Center,
    )

    // A blank artist is left out, and so is its gap.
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

    // The pill is twice the tagline size high.
    val hintH = taglineSize * 2f
    val gap = 1.2f * scale
    val totalH = titleLayout.size.height +
        (artistLayout?.let { gap * 0.5f + it.size.height } ?: 0f) +
        gap * 1.4f +
        hintH
    // The whole block is centred at 88.5% of the height.
    val startY = h * 0.885f - totalH / 2

    // While only partly revealed, the caption is drawn into an offscreen layer faded by the progress.
    val layered = !(revealProgress >= 1f)
    // A layer is opened only while partly revealed; it is closed by the restore at the end.
    if (layered) {
        drawIntoCanvas {
            it.saveLayer(
                Rect(Offset.Zero, size),
                Paint().apply { alpha = revealProgress },
            )
        }
    }

    // The three colours are spaced evenly, so the backdrop is clear at 4 scale units above the
    // block, reaches 72% by the midpoint and holds to the bottom.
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

    // The pill grows from 0.85 to 1 with a slight overshoot.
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

    // The pill sits 1.4 gaps below the last text line.
    val hintY = currentY + gap * 1.4f
    // The pill width is the text width plus 1.8 times the tagline size.
    val pillW = brandingLayout.size.width + taglineSize * 1.8f

    // Scaling about the pill's centre keeps it in place while it pops.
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

    // This closes the layer opened above only when it was opened.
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
    // The artist is included whenever it is non-null, even if blank, and the line is laid out
    // without a width limit.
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


/**
 * Draws the end card: a full background, the logo and ".com" centred at 40% of the height, an
 * optional stats line, the quoted title and artist, and a call to action. The text moves down when
 * stats are present.
 */
private fun DrawScope.drawShareCard(
    song: SongShareData,
    options: ShortsOptions,
    animator: TextPainter,
    scale: Float,
) {
    val w = size.width
    val h = size.height

    // The fill extends above the origin by the painter's top bleed, covering the safe-margin band.
    drawRect(
        color = backgroundColor,
        topLeft = Offset(0f, -animator.topBleed()),
        size = Size(w, h + animator.topBleed()),
    )

    // The logo is drawn 10 units high.
    val brandScale = 10 * scale
    val com = animator.measureText(
        ".com",
        brandScale * 0.62f,
        FontWeight.Bold,
        Color.White.copy(alpha = 0.72f),
    )

    // Centers the logo together with its ".com" suffix
    val logoStartX = (w - brandScale * 508.29f / 90.2f - com.size.width - brandScale * 0.04f) / 2

    // The logo's top edge is at 40% of the height.
    val logoY = h * 0.4f
    // Passing true draws the ".com" suffix whose width was measured above.
    drawValueLabel(
        Offset(logoStartX, logoY),
        brandScale,
        animator,
        flag = true,
    )

    // Each stat appears only if its option is on and the value at the final position is non-null.
    val statParts = listOfNotNull(
        song.pointsAt(song.finalPosition())?.takeIf { options.points }?.let { "★ $it" },
        song.scorePercentAt(song.finalPosition())?.takeIf { options.score }?.let { "$it%" },
    )
    // With no stats the line is skipped, and the texts below move up by 6% of the height.
    if (statParts.isNotEmpty()) {
        drawCenteredLabel(
            animator,
            w,
            this,
            statParts.joinToString("  ·  "),
            8f * scale,
            FontWeight.Bold,
            accentColor,
            h * 0.535f,
        )
    }

    // The title is wrapped in typographic quotes, and the artist is added only when non-null.
    val attr = buildString {
        append("\u201C${song.title()}\u201D")
        song.artist()?.let { append(" · $it") }
    }
    // The text is centred on its y, at 53% of the height without stats or 59% with them.
    drawCenteredLabel(
        animator,
        w,
        this,
        attr,
        4.6f * scale,
        FontWeight.Medium,
        Color.White,
        h * (if (statParts.isEmpty()) 0.53f else 0.59f),
    )

    drawCenteredLabel(
        animator,
        w,
        this,
        "Sing it and see your score",
        4.6f * scale,
        FontWeight.SemiBold,
        defaultPalette.onBackground,
        h * (if (statParts.isEmpty()) 0.58f else 0.64f),
    )
}

/**
 * Returns the clamped position of time between start and end. For example, (2.55, 2.3, 2.8) gives
 * 0.5. Passing start greater than end makes a falling ramp, which the countdown fade-out uses.
 */
private fun normalizeFraction(time: Double, start: Double, end: Double): Float {
    return ((time - start) / (end - start)).coerceIn(0.0, 1.0).toFloat()
}

/**
 * For example, 0.5 maps to 0.875, so the motion is fast at first and slows towards the end.
 */
private fun easeOutCubic(t: Float): Float = 1f - (1f - t) * (1f - t) * (1f - t)

/**
 * For example, 0.25 maps to 0.0625 and 0.75 to 0.9375, with 0.5 fixed.
 */
private fun easeInOutCubic(t: Float): Float =
    if (t < 0.5f) 4f * t * t * t else 1f - (-2f * t + 2f) * (-2f * t + 2f) * (-2f * t + 2f) / 2f

/**
 * Maps 0 to 0 and 1 to 1 but overshoots above 1 in between; 0.5 maps to about 1.088.
 */
private fun easeOutBack(t: Float): Float {
    val c1 = 1.70158f
    val c3 = 2.70158f
    return 1f + c3 * (t - 1f) * (t - 1f) * (t - 1f) + c1 * (t - 1f) * (t - 1f)
}

private fun lerpFloat(start: Float, end: Float, fraction: Float): Float =
    start + (end - start) * fraction

/**
 * This uses the same width formula as the end card's centring: the logo height times a fixed
 * ratio, plus a 0.04 × height gap, plus the width of ".com".
 */
private fun measureBrandWidth(brandScale: Float, animator: TextPainter): Float {
    val composeBrandW = brandScale * 508.29f / 90.2f + brandScale * 0.04f +
        animator.measureText(
            ".com",
            brandScale * 0.62f,
            FontWeight.Bold,
            Color.White,
        ).size.width
    return composeBrandW
}

private val goldColor = Color(0xFFFFD166)

// Draws the intro card: cover art, the logo that shrinks into its corner, the title block,
// the tagline pill and, when enabled, a preview of the note chart.
private fun drawShareCard(
  drawScope: DrawScope,
  song: SongShareData,
  options: ShortsOptions,
  time: Double,
  image: ImageBitmap?,
  painter: TextPainter,
  scale: Float
) {
  // The intro timeline runs from the intro's own start: the logo enters from 0 s, the underline
  // grows from 0.5 s, the logo moves from 1.6 s, the cover appears from 1.8 s, the title from 2.2
  // s, the artist from 2.4 s, the pill from 2.8 s and the chart from 3.2 s.
  with(drawScope) {
    val width = size.width
    val height = size.height
    val landscape = height < width
    // The fill extends above the origin by the painter's top inset, over the safe-margin band.
    drawRect(backgroundColor, Offset(0f, -painter.topInset), Size(width, height + painter.topInset))

    // The cover fades in between 1.8 s and 2.7 s, focused at 35% of the height.
    val coverAlpha = easeOut(smoothProgress(time, 1.8, 2.7))
    // The alpha layer is used only while partly visible, and is restored in the same branch.
    if (!(coverAlpha <= 0f)) {
      if (coverAlpha >= 1f) {
        drawCoverImage(image, Rect(0f, -painter.topInset, width, height), height * 0.35f)
      } else {
        // Partially visible: draw into an alpha layer
        drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = coverAlpha })
        drawCoverImage(image, Rect(0f, -painter.topInset, width, height), height * 0.35f)
        drawContext.canvas.restore()
      }
    }

    // t drives the logo's move to the corner from 1.6 s to 2.4 s; the halo and underline fade out
    // as it rises.
    val t = easeInOut(smoothProgress(time, 1.6, 2.4))
    // The starting logo is 12 units high in landscape and 10 in portrait.
    val baseSize = (if (landscape) 12f else 10f) * scale
    val cardX = width / 2
    // The logo starts just above the middle of the frame.
    val cardY = height * if (landscape) 0.48f else 0.46f
    val center = Offset(cardX, cardY)

    // The halo opacity rises from 0.3 to 1 over 1.4 s and is multiplied by (1 − t), so it is gone
    // once the logo arrives.
    val haloAlpha = (0.3f + 0.7f * easeOut(smoothProgress(time, 0.0, 1.4))) * (1 - t)
    if (haloAlpha > 0f) {
      // The radius grows from 18 to 64 scale units over 1.6 s.
      val haloRadius = lerp(18f, 64f, easeOut(smoothProgress(time, 0.0, 1.6))) * scale
      drawCircle(
        brush = Brush.radialGradient(
          colors = listOf(defaultPalette.score.copy(alpha = 0.32f * haloAlpha), Color.Transparent),
          center = center,
          radius = haloRadius
        ),
        radius = haloRadius,
        center = center
      )
    }

    // The logo moves from the centre to its resting place while shrinking
    val logoHeight = lerp(baseSize, targetLogoSize(landscape) * scale, t)
    // The width is taken at the current height, so the scale pivot below follows the shrinking
    // logo.
    val logoWidth = measureLogoWidth(logoHeight, painter)
    // The entrance scale grows from 0.8 to 1 with overshoot in the first 0.7 s.
    val entrance = 0.8f + 0.2f * easeOutBack(smoothProgress(time, 0.0, 0.7))
    // The logo ends at the corner-label position: a fixed offset in landscape, and cornerOrigin in
    // portrait.
    val logoTarget = if (landscape) landscapeLogoOffset * scale else portraitLogoOffset(width, height, scale)
    // The start position is the big logo centred on `center`, and t interpolates towards the
    // target corner.
    val logoTopLeft = Offset(
      lerp(center.x - measureLogoWidth(baseSize, painter) / 2, logoTarget.x, t),
      lerp(center.y - baseSize / 2, logoTarget.y, t)
    )
    // The logo starts at 0.3 opacity and reaches full opacity by 0.45 s.
    val logoAlpha = 0.3f + 0.7f * easeOut(smoothProgress(time, 0.0, 0.45))
    if (!(logoAlpha <= 0f)) {
      if (logoAlpha >= 1f) {
        this.scale(entrance, Offset(logoTopLeft.x + logoWidth / 2, logoTopLeft.y + logoHeight / 2)) {
          drawLogo(logoTopLeft, logoHeight, painter, true)
        }
      } else {
        drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = logoAlpha })
        this.scale(entrance, Offset(logoTopLeft.x + logoWidth / 2, logoTopLeft.y + logoHeight / 2)) {
          drawLogo(logoTopLeft, logoHeight, painter, true)
        }
        drawContext.canvas.restore()
      }
    }

    // The underline grows to the full width of the starting logo between 0.5 s and 1.3 s.
    val lineHalfWidth = easeInOut(smoothProgress(time, 0.5, 1.3)) * measureLogoWidth(baseSize, painter) * 0.5f
    // The underline is skipped once the logo has reached the corner.
    if (lineHalfWidth > 0f && t < 1f) {
      val lineY = center.y + baseSize * 0.95f
      drawLine(
        color = defaultPalette.accent.copy(alpha = 0.9f * (1 - t)),
        start = Offset(center.x - lineHalfWidth, lineY),
        end = Offset(center.x + lineHalfWidth, lineY),
        strokeWidth = 0.5f * scale,
        cap = StrokeCap.Round
      )
    }

    // The title wraps within 84% of the width.
    val title = painter.layout(
      AnnotatedString(song.title),
      (if (landscape) 8f else 9f) * scale,
      FontWeight.Bold,
      Color.White,
      width * 0.84f,
      TextAlign.Center
    )
    val artist = song.artist?.takeIf { it.isNotBlank() }?.let {
      painter.layout(
        AnnotatedString(it),
        4.8f * scale,
        FontWeight.Medium,
        Color.White.copy(alpha = 0.78f),
        width * 0.84f,
        TextAlign.Center
      )
    }
    // The tagline is laid out once here and then reused inside both the opaque and the faded pill
    // branches.
    val taglineSize = 3.8f * scale
    val tagline = painter.layoutLine("Can you hit every note?", taglineSize, FontWeight.Bold, defaultPalette.highlight)
    // The pill is twice the tagline size high.
    val pillHeight = taglineSize * 2f
    val gap = 2.2f * scale

    // The block height adds up the title, the optional artist plus 0.4 gaps, 1.6 gaps and the
    // pill, so the block can be centred.
    val titleHeight = title.size.height.toFloat()
    val artistBlockHeight = if (artist != null) gap * 0.4f + artist.size.height else 0f
    val blockHeight = titleHeight + artistBlockHeight + gap * 1.6f + pillHeight
    // The block is centred at 33% (landscape) or 32% (portrait) of the height.
    val titleTop = (if (landscape) height * 0.33f else height * 0.32f) - blockHeight / 2

    // Each text element slides up from 3 scale units below its place while fading in; the offset
    // reaches 0 when its reveal completes.
    val titleReveal = smoothProgress(time, 2.2, 2.85)
    if (titleReveal > 0f) {
      drawText(
        title,
        topLeft = Offset((width - title.size.width) / 2, titleTop + slideOffset(scale, titleReveal)),
        alpha = easeOut(titleReveal)
      )
    }
    // textBottom advances past the artist only when an artist is present.
    var textBottom = titleTop + title.size.height
    if (artist != null) {
      val artistTop = textBottom + gap * 0.4f
      val artistReveal = smoothProgress(time, 2.4, 3.05)
      if (artistReveal > 0f) {
        drawText(
          artist,
          topLeft = Offset((width - artist.size.width) / 2, artistTop + slideOffset(scale, artistReveal)),
          alpha = easeOut(artistReveal)
        )
      }
      textBottom = artistTop + artist.size.height
    }

    // The pill sits 1.6 gaps below the last text line.
    val pillTop = textBottom + gap * 1.6f
    // The pill scale grows from 0.7 to 1 with overshoot between 2.8 s and 3.35 s.
    val pillReveal = smoothProgress(time, 2.8, 3.35)
    if (pillReveal > 0f) {
      val pillWidth = tagline.size.width + taglineSize * 1.8f
      val pillScale = 0.7f + 0.3f * easeOutBack(pillReveal)
      // The pill's alpha completes sooner, by 3.1 s, while its scale is still settling.
      val pillAlpha = easeOut(smoothProgress(time, 2.8, 3.1))
      if (!(pillAlpha <= 0f)) {
        if (pillAlpha >= 1f) {
          this.scale(pillScale, Offset(width / 2, pillTop + pillHeight / 2)) {
            drawRoundRect(
              color = Color(0xCC110D1B),
              topLeft = Offset((width - pillWidth) / 2, pillTop),
              size = Size(pillWidth, pillHeight),
              cornerRadius = CornerRadius(pillHeight / 2, pillHeight / 2)
            )
            drawRoundRect(
              color = defaultPalette.highlight.copy(alpha = 0.7f),
              topLeft = Offset((width - pillWidth) / 2, pillTop),
              size = Size(pillWidth, pillHeight),
              cornerRadius = CornerRadius(pillHeight / 2, pillHeight / 2),
              style = Stroke(width = 0.3f * scale)
            )
            drawText(
              tagline,
              topLeft = Offset(
                (width - tagline.size.width) / 2,
                pillTop + (pillHeight - tagline.size.height) / 2
              )
            )
          }
        } else {
          drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = pillAlpha })
          this.scale(pillScale, Offset(width / 2, pillTop + pillHeight / 2)) {
            drawRoundRect(
              color = Color(0xCC110D1B),
              topLeft = Offset((width - pillWidth) / 2, pillTop),
              size = Size(pillWidth, pillHeight),
              cornerRadius = CornerRadius(pillHeight / 2, pillHeight / 2)
            )
            drawRoundRect(
              color = defaultPalette.highlight.copy(alpha = 0.7f),
              topLeft = Offset((width - pillWidth) / 2, pillTop),
              size = Size(pillWidth, pillHeight),
              cornerRadius = CornerRadius(pillHeight / 2, pillHeight / 2),
              style = Stroke(width = 0.3f * scale)
            )
            drawText(
              tagline,
              topLeft = Offset(
                (width - tagline.size.width) / 2,
                pillTop + (pillHeight - tagline.size.height) / 2
              )
            )
          }
          drawContext.canvas.restore()
        }
      }
    }

    // The chart preview is shown only when notes are enabled.
    if (options.notes) {
      // The preview fades and slides in between 3.2 s and 3.8 s.
      val chartReveal = smoothProgress(time, 3.2, 3.8)
      if (chartReveal > 0f) {
        val chartAlpha = easeOut(chartReveal)
        if (!(chartAlpha <= 0f)) {
          if (chartAlpha >= 1f) {
            translate(0f, slideOffset(scale, chartReveal)) {
              // The preview is frozen at 0.2 s before the first note, with progress hidden, so no
              // hits or trail appear.
              drawNoteChart(
                song,
                getPreviewTime(song) - 0.2,
                if (landscape) Rect(0f, height * 0.6f, width, height * 0.9f)
                else Rect(0f, height * 0.5f, width, height * 0.74f),
                true,
                painter,
                scale,
                true
              )
            }
          } else {
            drawContext.canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = chartAlpha })
            translate(0f, slideOffset(scale, chartReveal)) {
              drawNoteChart(
                song,
                getPreviewTime(song) - 0.2,
                if (landscape) Rect(0f, height * 0.6f, width, height * 0.9f)
                else Rect(0f, height * 0.5f, width, height * 0.74f),
                true,
                painter,
                scale,
                true
              )
            }
            drawContext.canvas.restore()
          }
        }
      }
    }
  }
}

// Position of the label plus half its height (lower 32 bits of the packed size).
private fun centerOffset(
    positions: HashMap<Int, Float>,
    layouts: Map<Int, Pair<TextLayoutResult, List<Pair<Int, Int>>>>,
    index: Int,
): Float {
    return positions.getValue(index) + layouts.getValue(index).first.size.height / 2.0f
}

// Pitch range of the pitched notes around the slide, padded and widened to at least
// windowDuration; cached per slide and window.
private fun pitchRange(data: SongShareData, windowDuration: Double, slideKey: Long): Pair<Double, Double> {
    // The key packs the slide index with the rounded minimum span; slide 40 with span 9 gives
    // 2569.
    val cacheKey = slideKey * 64 + windowDuration.roundToInt()
    return data.ranges.getOrPut(cacheKey) {
        // Each slide covers 0.25 s, so slide 40 starts at 10 s.
        val t0 = slideKey * 0.25
        // Notes count if they overlap the window from 1 s before the slide to 3 s after it.
        val visible = data.notes.filter { n ->
            n.pitched && n.start < t0 + 3.0 && n.start + n.duration > t0 - 1.0
        }
        if (visible.isEmpty()) {
            // With no pitched notes nearby, the song's overall pitch range is used as is.
            Pair(data.lowPitch.toDouble(), data.highPitch.toDouble())
        } else {
            val lo = visible.minOf { it.midi.toDouble() }
            val hi = visible.maxOf { it.midi.toDouble() }
            // The padding is uneven: 1.5 semitones below the lowest note and 2.5 above the
            // highest.
            val loPadded = lo - 1.5
            val hiPadded = hi + 2.5
            // The range is widened around its middle to at least windowDuration. Example: MIDI
            // 60–64 pads to 58.5–66.5; with a minimum of 12 it becomes 56.5–68.5.
            val padded = if (hiPadded - loPadded < windowDuration) {
                val mid = (loPadded + hiPadded) / 2.0
                Pair(mid - windowDuration / 2.0, mid + windowDuration / 2.0)
            } else Pair(loPadded, hiPadded)
            padded
        }
    }
}

// Largest ratio of lyric label width to the spacing of the next note around the slide;
// cached per slide and font size.
private fun crowdingScore(data: SongShareData, fontSize: Float, textPainter: TextPainter, slideKey: Long): Double {
    // The key packs the slide index with the font size in tenths.
    val cacheKey = slideKey * 100_000L + (fontSize * 10).roundToInt()
    return data.scores.getOrPut(cacheKey) {
        val t0 = slideKey * 0.25
        // Notes starting in (t0 − 1.5, t0 + 3.5) that have lyric text are kept, ordered by start
        // time.
        val visibleLocal = data.notes.indices
            .filter { j ->
                val s = data.notes[j].start
                s > t0 - 1.5 &&
                        s < t0 + 3.5 &&
                        cleanLyric(data.notes[j]).isNotEmpty()
            }
            .sortedBy { data.notes[it].start }
        var worst = 0.0
        // Each note is compared only with the next one, so fewer than two notes leave the score at
        // 0.
        for (k in 0 until visibleLocal.size - 1) {
            // The time gap is floored at 0.05 s, so notes that start together give a large but
            // finite score.
            val gap = (data.notes[visibleLocal[k + 1]].start - data.notes[visibleLocal[k]].start).coerceAtLeast(0.05)
            // upper 32 bits of the packed size hold the width
            val textW = getLabelLayout(data, visibleLocal[k], fontSize, textPainter)
                ?.let { it.size.width } ?: 0
            // This is the speed needed for one label plus a 0.3 × font gap to fit before the next
            // note. Example: 60 px of text at font 20 over 0.3 s gives 66 / 0.3 = 220 px/s.
            worst = maxOf(worst, (textW + fontSize * 0.3f) / gap)
        }
        worst
    }
}

// Strokes the pending path segment, with a glow when active, then clears it.
private fun drawSelection(
    selectedActive: Ref.BooleanRef,
    selectedPast: Ref.BooleanRef,
    palette: ThemeColors,
    scope: DrawScope,
    path: Path,
    width: Float,
) {
    // With no open run there is nothing to stroke.
    if (!selectedActive.element) return
    // The wide translucent glow is drawn only for hit runs, and only when the palette enables it.
    if (selectedPast.element && palette.glowEnabled) {
        scope.drawPath(
            path, palette.activeColor.copy(alpha = 0.3f),
            style = Stroke(width * 2.6f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
    scope.drawPath(
        path, if (selectedPast.element) palette.activeColor else palette.inactiveColor,
        style = Stroke(width, cap = StrokeCap.Round, join = StrokeJoin.Round),
    )
    // The path is reset and the run marked closed, so a second flush does nothing until a new
    // moveTo opens a run.
    path.reset()
    selectedActive.element = false
}

/**
 * Maps a trail sample to y, adding the song's pitchOffset to the sampled pitch.
 */
private fun pitchToY(
    data: SongShareData,
    bounds: Rect,
    lo: Double,
    rowPx: Float,
    point: PitchPoint,
): Float {
    return pitchToY(bounds, lo, rowPx, point.midi + data.pitchOffset)
}

/**
 * Example: a time whose curve position is 50 px past the cursor's lands at cursorX + 50.
 */
private fun timeToX(left: Float, warp: TimeWarpCurve, slideStart: Double, sec: Double): Float {
    return (left + (warp.positionAt(sec) - slideStart)).toFloat()
}

/**
 * This gives the row centre. With bottom 400, lo 55.5, 25 px rows and MIDI 60: 400 − (60 − 55.5 +
 * 0.5) × 25 = 275.
 */
private fun pitchToY(bounds: Rect, lo: Double, rowPx: Float, midi: Double): Float {
    return (bounds.bottom - (midi - lo + 0.5) * rowPx).toFloat()
}

/**
 * Lays out the text wrapped to 86% of boxWidth and centred, then draws it centred horizontally in
 * boxWidth and vertically on centerY.
 */
private fun drawCenteredLabel(
    labels: TextPainter,
    boxWidth: Float,
    scope: DrawScope,
    text: String,
    fontSize: Float,
    font: FontWeight,
    color: Color,
    centerY: Float,
) {
    val layout = labels.layoutText(
        AnnotatedString(text),
        fontSize,
        font,
        color,
        boxWidth * 0.86f,
        TextAlign.Center,
    )
    val textW = layout.size.width
    val x = (boxWidth - textW) / 2
    val y = centerY - layout.size.height / 2
    scope.drawText(layout, topLeft = Offset(x, y))
}

/**
 * Returns 3 × slideSpacing at t = 0 and 0 at t = 1, easing out; the intro uses it as a downward
 * slide offset.
 */
private fun fadeScale(slideSpacing: Float, t: Float): Float {
    return (1 - easeOutCubic(t)) * 3.0f * slideSpacing
}

// The names the pieces of this file call one another under.

private typealias StringAtlasIndex = TextPainter

/**
 * This is the phrase length in seconds; phrases shorter than 3 s are skipped as entrances.
 */
private val Phrase.duration: Double get() = end - start

/**
 * drawLyricLine reads the active line's fade from here.
 */
private val IndexAlpha.progress: Float get() = alpha

/**
 * The landscape intro logo ends at the same reference point as the corner label.
 */
private val landscapeLogoOffset: Offset get() = labelOrigin

/**
 * This is the same as nextEntrance, with the look-ahead limit exposed.
 */
private fun findNoteAtTime(song: SongShareData, after: Double, maxGap: Double = 11.0): Double? =
    nextEntrance(song, after, maxGap)

/**
 * This is the receiver form used by drawShortsLayout, with the default 11 s look-ahead.
 */
private fun SongShareData.findNoteAtTime(after: Double): Double? = nextEntrance(this, after)

/**
 * This is the same as leadInBefore, with the maximum lead exposed.
 */
private fun findGapBefore(song: SongShareData, phraseStart: Double, notBefore: Double, maxLead: Double = 11.0): Double? =
    leadInBefore(song, phraseStart, notBefore, maxLead)

private fun SongShareData.findGapBefore(phraseStart: Double, notBefore: Double): Double? =
    leadInBefore(this, phraseStart, notBefore)

/**
 * The intro preview uses the first in-range note time, or song.from if there is none.
 */
private fun getPreviewTime(song: SongShareData): Double = startTime(song)

/**
 * This is the same unit that drawNoteFrame passes into drawNote.
 */
private fun sizeFactor(size: Size): Float = decodeScale(size)

/**
 * Both names return 4.4 when compact and 5.6 otherwise.
 */
private fun pickStrokeWidth(compact: Boolean): Float = scaleFactor(compact)

private fun targetLogoSize(landscape: Boolean): Float = scaleFactor(landscape)

/**
 * Both names give the same corner point, so the card's logo row and the portrait intro's logo
 * target match.
 */
private fun packOffset(width: Float, height: Float, scale: Float): Offset = cornerOrigin(width, height, scale)

private fun portraitLogoOffset(width: Float, height: Float, scale: Float): Offset = cornerOrigin(width, height, scale)

/**
 * This is the same width as the end card's centring.
 */
private fun measureLogoWidth(height: Float, painter: TextPainter): Float = measureBrandWidth(height, painter)

/**
 * The intro animations use these names for the shared ramp and easing helpers.
 */
private fun smoothProgress(time: Double, start: Double, end: Double): Float = normalizeFraction(time, start, end)

private fun easeOut(t: Float): Float = easeOutCubic(t)

private fun easeInOut(t: Float): Float = easeInOutCubic(t)

private fun lerp(start: Float, end: Float, fraction: Float): Float = lerpFloat(start, end, fraction)

private fun slideOffset(slideSpacing: Float, t: Float): Float = fadeScale(slideSpacing, t)

/**
 * slideKey is the index of a 0.25 s slide; windowDuration is the minimum pitch span.
 */
private fun leadPairAt(song: SongShareData, windowDuration: Double, slideKey: Long): Pair<Double, Double> =
    pitchRange(song, windowDuration, slideKey)

/**
 * The font size is passed through for measuring label widths.
 */
private fun score(song: SongShareData, fontSize: Float, painter: TextPainter, slideKey: Long): Double =
    crowdingScore(song, fontSize, painter, slideKey)

/**
 * Shares getPitchCurve's cache, so equal arguments reuse one curve.
 */
private fun buildTimeWarpCurve(song: SongShareData, pxPerSecond: Float, fontSize: Float, painter: TextPainter): TimeWarpCurve =
    getPitchCurve(song, pxPerSecond, fontSize, painter)

/**
 * Returns a y coordinate for a trail sample through pitchToY.
 */
private fun touchXtoNote(data: SongShareData, bounds: Rect, lo: Double, rowPx: Float, point: PitchPoint): Float =
    pitchToY(data, bounds, lo, rowPx, point)

// The trail's run state is held in AtomicReferences by drawChart and in BooleanRefs by drawSelection.
private fun strokeWithGradient(
    pathOpen: AtomicReference<Boolean?>,
    lastHit: AtomicReference<Boolean?>,
    palette: ThemeColors,
    scope: DrawScope,
    path: Path,
    width: Float,
) {
    // A null value in either reference counts as false.
    val open = Ref.BooleanRef().apply { element = pathOpen.get() == true }
    val hit = Ref.BooleanRef().apply { element = lastHit.get() == true }
    // drawSelection clears the open flag after stroking.
    drawSelection(open, hit, palette, scope, path, width)
    // Only the open flag is written back; the caller updates the hit flag itself after the flush.
    pathOpen.set(open.element)
}

/**
 * This top-level form lets drawChart pass its scope explicitly.
 */
private fun drawSpinner(scope: DrawScope, center: Offset, radius: Float, color: Color, time: Double) =
    scope.drawSpinner(center, radius, color, time)

/**
 * An extension function compiles to a JVM method whose first parameter is its receiver, so this
 * top-level function would otherwise clash with the extension of the same name and parameters.
 * JvmName gives it a distinct JVM name.
 */
@JvmName("drawShortsLayoutOn")
private fun drawShortsLayout(
    canvas: DrawScope,
    data: SongShareData,
    options: ShortsOptions,
    time: Double,
    image: ImageBitmap?,
    labelRenderer: TextPainter,
    scale: Float,
    previewSeconds: Double,
    showSubtitle: Boolean,
    roundness: Float,
) = canvas.drawShortsLayout(data, options, time, image, labelRenderer, scale, previewSeconds, showSubtitle, roundness)

/**
 * JvmName separates it from the extension end-card drawer with the same JVM signature; the
 * intro-card drawShareCard has different parameters and needs no rename.
 */
@JvmName("drawEndCardOn")
private fun drawShareCard(canvas: DrawScope, song: SongShareData, options: ShortsOptions, painter: TextPainter, scale: Float) =
    canvas.drawShareCard(song, options, painter, scale)

/**
 * This is renamed on the JVM for the same reason as the other wrappers: it matches its extension
 * form's signature.
 */
@JvmName("drawHeadlineOn")
private fun drawHeadline(canvas: DrawScope, data: SongShareData, painter: TextPainter, scale: Float, revealProgress: Float, headlineProgress: Float) =
    canvas.drawHeadline(data, painter, scale, revealProgress, headlineProgress)

/**
 * This passes every argument explicitly and is renamed on the JVM to avoid clashing with the
 * extension that has the same parameters.
 */
@JvmName("drawChartOn")
private fun drawChart(
    scope: DrawScope,
    data: SongShareData,
    time: Double,
    bounds: Rect,
    dim: Boolean,
    labelText: TextPainter,
    unit: Float,
    hideProgress: Boolean,
    compact: Boolean,
    pitchSpan: Double,
    labelFontSize: Float,
    visibleSeconds: Float,
    minBarHeight: Float,
    colors: ThemeColors,
    bands: List<Pair<Double, Boolean>>?,
    onNoteBox: ((Rect, Int) -> Unit)?,
    collectBoxes: Boolean,
) = scope.drawChart(
    data, time, bounds, dim, labelText, unit, hideProgress, compact, pitchSpan, labelFontSize, visibleSeconds,
    minBarHeight, colors, bands, onNoteBox, collectBoxes,
)

/**
 * Draws a chart with every later option at its default, as used for the intro preview.
 */
private fun DrawScope.drawNoteChart(
    data: SongShareData,
    time: Double,
    bounds: Rect,
    dim: Boolean,
    labelText: TextPainter,
    unit: Float,
    hideProgress: Boolean,
) = drawChart(data, time, bounds, dim, labelText, unit, hideProgress)

/**
 * This is renamed on the JVM because it matches the extension form's signature.
 */
@JvmName("drawCountdownRingOn")
private fun drawCountdownRing(
    scope: DrawScope,
    nextNoteStart: Double,
    t: Double,
    startOffset: Double,
    center: Offset,
    painter: TextPainter,
    scale: Float,
    showWholeGap: Boolean,
    precision: Int,
    palette: ThemeColors,
) = scope.drawCountdownRing(nextNoteStart, t, startOffset, center, painter, scale, showWholeGap, precision, palette)

/**
 * Because this extension has the same JVM signature as the top-level drawNoteLine, it needs its
 * own JVM name.
 */
@JvmName("drawNoteLineOn")
private fun DrawScope.drawNoteLine(
    song: SongShareData,
    timeSec: Double,
    text: String?,
    rect: Rect,
    maxFontPx: Float,
    measurer: TextPainter,
    centered: Boolean = false,
    tgtRatio: Float = 0.46f,
) = drawNoteLine(this, song, timeSec, text, rect, maxFontPx, measurer, centered, tgtRatio)

/**
 * Same as drawNoteLine, but centring and the target ratio are required arguments.
 */
private fun DrawScope.drawWordLine(
    song: SongShareData,
    timeSec: Double,
    text: String?,
    rect: Rect,
    maxFontPx: Float,
    measurer: TextPainter,
    centered: Boolean,
    tgtRatio: Float,
) = drawNoteLine(this, song, timeSec, text, rect, maxFontPx, measurer, centered, tgtRatio)

/**
 * This extension's JVM signature equals the top-level version's, hence the rename.
 */
@JvmName("drawWordHighlightsOn")
private fun DrawScope.drawWordHighlights(
    phrase: Phrase,
    layout: TextLayoutResult,
    charRanges: List<Pair<Int, Int>>,
    phraseX: Float,
    phraseY: Float,
    timeSec: Double,
) = drawWordHighlights(this, phrase, layout, charRanges, phraseX, phraseY, timeSec)

/**
 * The separator in the card layout is the same tagline pill that drawHeader draws.
 */
private fun DrawScope.drawSeparatorMark(center: Offset, textSize: Float, painter: TextPainter, density: Float, pulseScale: Float) =
    drawHeader(this, center, textSize, painter, density, pulseScale)

/**
 * This is renamed on the JVM because it matches the top-level drawValueLabel's signature.
 */
@JvmName("drawValueLabelOn")
private fun DrawScope.drawValueLabel(pos: Offset, size: Float, paint: TextPainter, flag: Boolean) =
    drawValueLabel(this, pos, size, paint, flag)

/**
 * The intro's logo drawing goes through the same logo-and-suffix drawer as the corner label.
 */
private fun DrawScope.drawLogo(pos: Offset, size: Float, paint: TextPainter, flag: Boolean) =
    drawValueLabel(this, pos, size, paint, flag)

/**
 * This is renamed on the JVM because it matches the top-level drawTickLabel's signature.
 */
@JvmName("drawTickLabelOn")
private fun DrawScope.drawTickLabel(text: String, pos: Offset, size: Float, paint: TextPainter, color: Color): Float =
    drawTickLabel(this, text, pos, size, paint, color)

/**
 * This forwards to the right-aligned badge pill and returns its width; it is separate from the
 * top-level drawLabel that draws note-name pills.
 */
private fun DrawScope.drawLabel(text: String, pos: Offset, size: Float, paint: TextPainter, color: Color): Float =
    drawTickLabel(this, text, pos, size, paint, color)

/**
 * Unlike the shorts layouts' calls, this wrapper always uses the default dimming.
 */
private fun DrawScope.drawCoverImage(image: ImageBitmap?, rect: Rect, focusY: Float) = drawFittedImage(image, rect, focusY)

/** The share card's note timeline band, as the sing screen draws it; see [drawScale]. */
fun DrawScope.drawShareTimeline(
    data: SongShareData,
    pos: Double,
    c: Rect,
    measurer: TextMeasurer,
    family: FontFamily,
    themeColors: ThemeColors?,
    breaks: List<Pair<Double, Boolean>>?,
    scale: Float,
    onScaleCommit: ((Rect, Int) -> Unit)? = null,
): TimelineMapper = drawScale(this, data, pos, c, measurer, family, themeColors, breaks, scale, onScaleCommit)

/** The note name pill over the sung note, as the sing screen draws it; see [drawLabel]. */
fun DrawScope.drawNoteLabel(
    text: String,
    mode: Int,
    c: Rect,
    textZone: Rect,
    textCentreX: Float,
    unit: Float,
    measurer: TextMeasurer,
    family: FontFamily,
    accent: ThemeColors,
) = drawLabel(this, text, mode, c, textZone, textCentreX, unit, measurer, family, accent)

/** End of the intro, where the exporter's sound ramp reaches full level. */
internal fun getRampEnd(song: SongShareData, options: ShortsOptions): Double = introEndTime(song, options)
