package com.taltevex.app.ui.share

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.FontFamily
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.getDarkScheme
import kotlin.math.abs
import kotlin.math.floor

private val defaultPalette: ThemeColors = getDarkScheme()

private val bg = Color(4279307547L)

private val highlightColor = Color(4294955366L)

/**
 * This offset is (5, 4).
 */
private val shadowOffset =
    Offset(5.0f, 4.0f)

private val shadowColor = Color(4279307547L).copy(alpha = 0.55f)

private fun earliestNoteStart(song: SongShareData): Double? =
    song.notes.filter { it.start >= song.from - 1e-6 && it.start < song.to }.minOfOrNull { it.start }

private fun startTime(song: SongShareData): Double = earliestNoteStart(song) ?: song.from

private fun latestNoteEnd(song: SongShareData): Double =
    maxOf(
        0.0,
        song.notes.filter { it.start + it.duration <= song.from + 1e-6 }
            .maxOfOrNull { it.start + it.duration + 0.4 } ?: 0.0,
    )

private fun leadInStart(song: SongShareData): Double =
    maxOf(latestNoteEnd(song), startTime(song) - 10.0).coerceAtMost(startTime(song))

fun clipStart(song: SongShareData, options: ShortsOptions): Double =
    if (!options.intro) videoStart(song, options) else maxOf(0.0, videoStart(song, options))

fun playbackStart(song: SongShareData, options: ShortsOptions): Double {
    val clip = clipStart(song, options)
    // When an earlier note would still sound after the clip start, playback skips to the end of
    // the intro.
    return if (options.intro && latestNoteEnd(song) > clip + 1e-6) introEndTime(song, options) else clip
}

fun fadeInDuration(song: SongShareData, options: ShortsOptions): Double {
    if (!options.intro) {
        return 0.08
    }
    val clip = clipStart(song, options)
    // The long 0.6 s fade is used only when the clip starts after 0.05 s and at least 1 s ahead of
    // the first note.
    return if (clip > 0.05 && startTime(song) - clip >= 1.0) 0.6 else 0.08
}

fun videoStart(song: SongShareData, options: ShortsOptions): Double =
    when {
        options.quick -> maxOf(0.0, startTime(song) - 1.2)
        !options.intro -> song.from
        else -> minOf(leadInStart(song), startTime(song) - 6.5 - 3.0)
    }

private fun introEndTime(song: SongShareData, options: ShortsOptions): Double =
    videoStart(song, options) + (if (options.intro) 6.5 else 0.0)

// Earliest phrase or note start after the given time, if it lies within maxGap seconds.
private fun nextEntrance(song: SongShareData, after: Double, maxGap: Double = 11.0): Double? {
    val phraseStart =
        song.phrases.firstOrNull { it.start > after }
            ?.takeIf { it.duration >= 3.0 && it.start >= song.from - 1e-6 && it.start < song.to }
            ?.start
    val noteStart = earliestNoteStart(song)?.takeIf { it > after }
    return listOfNotNull(phraseStart, noteStart).minOrNull()?.takeIf { it - after <= maxGap }
}

// Start of the lead-in before a phrase, kept clear of the previous phrase; null if shorter than 3 seconds.
private fun leadInBefore(song: SongShareData, phraseStart: Double, notBefore: Double, maxLead: Double = 11.0): Double? {
    val index = song.phrases.indexOfFirst { abs(it.start - phraseStart) < 1e-6 }
    val previousEnd = song.phrases.getOrNull(index - 1)?.let { it.end + 0.3 } ?: Double.NEGATIVE_INFINITY
    // Returns null unless at least 3 s remain between the lead-in start and the phrase.
    return maxOf(phraseStart - maxLead, maxOf(previousEnd, notBefore)).takeIf { it <= phraseStart - 3.0 + 1e-6 }
}

private fun formatDuration(extended: Double, maxSeconds: Int = 10): String {
    // The total is capped at maxSeconds, so with the default of 10 the result is always "N s";
    // 12.7 gives "10 s".
    val total = minOf(maxSeconds, floor(extended).toInt())
    if (total < 60) {
        return "$total s"
    }
    return "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
}

fun videoDuration(song: SongShareData, options: ShortsOptions): Double =
    song.to - videoStart(song, options) + (if (options.endCard) 2.5 else 0.0)

// Scale relative to a 100 x 130 reference canvas, taken from the shorter side.
private fun decodeScale(size: Size): Float {
    val w = size.width
    val h = size.height
    // The shorter side sets the scale: 1080 x 1920 gives 1080 / 100 = 10.8.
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
    // Nonzero only when height exceeds width: a 1080 x 1920 canvas gets a 57.6 px top inset (3% of
    // 1920). The rest of the frame is drawn shifted down by that much.
    val safe =
        if (canvas.size.height > canvas.size.width) {
            canvas.size.height * 0.03f
        } else {
            0f
        }
    val painter = TextPainter(canvas, textMeasurer, accent, safe)
    // The shift is undone in finally, so the canvas transform is restored even if drawing throws.
    canvas.drawContext.transform.translate(0f, safe)
    try {
        drawNote(canvas, song, options, time, backdrop, painter, decodeScale(canvas.size))
    } finally {
        canvas.drawContext.transform.translate(0f, -safe)
    }
}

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
    if (options.endCard && time > song.to) {
        drawShareCard(canvas, song, options, painter, scale)
        // The end card fades in over 0.3 s once song.to has passed.
        val fade = ((time - song.to) / 0.3).coerceIn(0.0, 1.0).toFloat()
        if (fade < 1f) {
            drawShadow(canvas, painter, 0.6f * (1f - fade))
        }
        return
    }

    val vocal = videoStart(song, options)
    if (options.intro && time < vocal + 6.5) {
        // info rises from 0 to 1 over the last 0.6 s of the intro. The layout switches at 0.5,
        // where the shadow peaks at 0.6.
        val info = (1.0 - (vocal + 6.5 - time) / 0.6).coerceIn(0.0, 1.0).toFloat()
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

    if (canvas.size.height > canvas.size.width) {
        val introEnd = introEndTime(song, options)
        val handoff =
            if (options.intro) {
                introEnd
            } else {
                (startTime(song) - 0.2).coerceIn(introEnd + 1.6, introEnd + 3.0)
            }
        val fraction = normalizeFraction(time, handoff, handoff + 0.6)
        // The first 45% of the handoff drives the body overlay, the remaining 55% the layout fade.
        val introAlpha = easeInOutCubic(((fraction - 0.45f) / 0.55f).coerceIn(0f, 1f))
        drawShortsLayout(canvas, song, options, time, backdrop, painter, scale, introEnd, false, 1 - introAlpha)
        val bodyAlpha = 1 - easeInOutCubic((fraction / 0.45f).coerceIn(0f, 1f))
        if (bodyAlpha > 0f) {
            drawBody(canvas, song, options, painter, scale, bodyAlpha, normalizeFraction(time, introEnd, introEnd + 0.35))
        }
    } else {
        // Outside quick mode the value is MAX_VALUE, so the headline always stays in the layout
        // and the overlay is never drawn.
        val outputBeforeStart = if (options.quick) time - vocal else Double.MAX_VALUE
        val showHeadline = outputBeforeStart >= 2.8
        drawShortsLayout(canvas, song, options, time, backdrop, painter, scale, introEndTime(song, options), showHeadline, 0f)
        if (outputBeforeStart < 2.8) {
            val alpha = 1 - easeInOutCubic(normalizeFraction(outputBeforeStart, 2.3, 2.8))
            drawHeadline(canvas, song, painter, scale, alpha, normalizeFraction(outputBeforeStart, 0.0, 0.35))
        }
    }

    if (options.endCard) {
        // The last 0.3 s before song.to darkens up to 0.6 alpha, which lines up with the end
        // card's fade.
        val endFade = normalizeFraction(time, song.to - 0.3, song.to)
        if (endFade > 0f) {
            drawShadow(canvas, painter, endFade * 0.6f)
        }
    }
}
