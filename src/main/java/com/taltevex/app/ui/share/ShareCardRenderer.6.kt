package com.taltevex.app.ui.share

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import com.taltevex.app.model.Note
import com.taltevex.app.music.PhraseBuilder
import com.taltevex.app.music.Phrase
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.darkScheme
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.roundToLong

private val colors: ThemeColors = darkScheme
private val backgroundColor = Color(0xFF110D1B)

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
    if (phrases.isEmpty()) return

    val phraseGapSec = 0.30
    // A phrase stays active until 0.30 s after its end; past the last phrase's end the last phrase
    // stays active instead of returning -1.
    var activePhraseIndex = phrases.indexOfFirst { it.end + phraseGapSec > timeSec }
    if (activePhraseIndex < 0) activePhraseIndex = phrases.size - 1

    val prevPhraseEndSec = if (activePhraseIndex > 0) phrases[activePhraseIndex - 1].end + phraseGapSec else Double.NEGATIVE_INFINITY
    // Eases the camera from the previous phrase to the active one over 0.35 s, starting once the
    // previous phrase has ended plus the 0.30 s gap; before that progress stays 0 and the camera
    // holds on the previous line.
    val progress = ((timeSec - prevPhraseEndSec) / 0.35).coerceIn(0.0, 1.0).toFloat()
    // Smoothstep 3p² − 2p³: progress 0.5 gives 0.5, 0.25 gives about 0.156, so motion starts and
    // stops gently.
    val easedProg = progress * progress * (3 - 2 * progress)

    // Only three phrases before and four after the active one are laid out and drawn, so per-frame
    // cost does not grow with song length.
    val windowStart = maxOf(0, activePhraseIndex - 3)
    val windowEnd = minOf(phrases.size - 1, activePhraseIndex + 4)

    // pre-measure phrases
    val views = mutableMapOf<Int, Pair<TextLayoutResult, List<Pair<Int, Int>>>>()
    val lineGapPx = maxFontPx * 0.55f // gap between stacked lines
    val contentWidth = rect.width * 0.88f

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

    val positions = HashMap<Int, Float>()
    var cursor = 0f
    for (i in windowStart..windowEnd) {
        // extra space before a phrase that follows a long pause
        if (centered && i > windowStart && phrases[i].lead >= 3.0) {
            cursor += (maxFontPx * 1.2f + maxFontPx * 0.15f)
        }
        positions[i] = cursor
        cursor += views.getValue(i).first.size.height + lineGapPx
    }

    // Camera
    fun lineCenterY(i: Int): Float = positions.getValue(i) + views.getValue(i).first.size.height / 2f

    val activeTop = lineCenterY(activePhraseIndex)
    val targetActiveY: Float
    if (activePhraseIndex > windowStart) {
        val prevTop = lineCenterY(activePhraseIndex - 1)
        targetActiveY = prevTop + (activeTop - prevTop) * easedProg
    } else {
        targetActiveY = activeTop
    }

    val viewportTgtY = rect.top + rect.height * tgtRatio
    // Offset added to every stacked position so the eased active centre lands at tgtRatio of the
    // viewport height (0.46 puts it just above the middle).
    val activeBlockTop = viewportTgtY - targetActiveY

    // clip to the viewport
    val fadeRect = rect
    canvas.clipRect(fadeRect.left, fadeRect.top, fadeRect.right, fadeRect.bottom, ClipOp.Intersect) {
        for (i in windowStart..windowEnd) {
            val (layout, charRanges) = views.getValue(i)
            val blockTop = positions.getValue(i) + activeBlockTop
            val blockHeight = layout.size.height
            // Lines wholly outside the viewport are skipped; the clip would hide them anyway.
            if (blockTop > rect.bottom || blockTop + blockHeight < rect.top) continue

            val tx = rect.left + (rect.width - layout.size.width) / 2
            val centerY = blockTop + layout.size.height / 2f

            // fade near the top and bottom edges
            val fadeZone = rect.height * 0.22f
            // Alpha reaches 1 only when the line centre is at least 22% of the viewport height
            // from both edges; a centre on or past an edge gives 0.
            val dist = minOf(centerY - rect.top, rect.bottom - centerY)
            var alpha = (dist / fadeZone).coerceIn(0f, 1f)
            alpha = alpha * alpha * (3 - 2 * alpha) // ease

            var colorAlpha = when {
                // Earlier lines dim by 0.45 per step back: one back gives 0.55, two back 0.1,
                // three back below 0 and clamped to 0 below.
                i < activePhraseIndex -> 1f - (activePhraseIndex - i) * 0.45f
                i == activePhraseIndex -> 1f
                else -> 0.75f
            }
            colorAlpha = alpha * (colorAlpha.coerceAtLeast(0f) * if (i < activePhraseIndex - 1) 0.9f else 1f)

            drawText(layout, topLeft = Offset(tx, blockTop), alpha = colorAlpha)

            if (i == activePhraseIndex) {
                if (text != null) {
                    val phraseLabel = text
                    val label = measurer.layoutText(
                        phraseLabel,
                        maxFontPx,
                        FontWeight.SemiBold,
                        colors.accent
                    )
                    val labelX = rect.left + (rect.width - label.size.width) / 2
                    // The label sits just above the active line, 0.15 × maxFontPx clear of it, and
                    // fades with it.
                    val labelY = blockTop - label.size.height - maxFontPx * 0.15f
                    drawText(label, topLeft = Offset(labelX, labelY), alpha = colorAlpha)
                }

                // Karaoke word highlighting
                drawWordHighlights(canvas, phrases[i], layout, charRanges, tx, blockTop, timeSec)
            }
        }
    }
}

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
        if (prog <= 0f) return@forEachIndexed

        // charRanges holds one entry per syllable in syllable order, so si indexes it directly; an
        // empty range has nothing to highlight.
        val (cs, ce) = charRanges[si]
        if (ce <= cs) return@forEachIndexed

        val startRect = layout.getBoundingBox(cs)
        val endRect  = layout.getBoundingBox(ce - 1)

        var endX = endRect.right
        // When a syllable wraps across lines the sweep stops at the end of its first character, so
        // the clip never spans two lines.
        if (layout.getLineForOffset(cs) != layout.getLineForOffset(ce - 1)) endX = startRect.right

        val wordLeft  = phraseX + startRect.left
        val wordTop   = phraseY + startRect.top
        // The clip width grows with prog, so the accent copy sweeps left to right as the syllable
        // is sung.
        val wordWidth = (endX - startRect.left) * prog

        val clipRight = phraseX + startRect.left + wordWidth
        val clipBottom = phraseY + startRect.bottom

        // redraw the sung part of the syllable in the accent colour
        canvas.clipRect(wordLeft, wordTop, clipRight, clipBottom, ClipOp.Intersect) {
            drawText(layout, color = colors.accent, topLeft = Offset(phraseX, phraseY))
        }
    }
}

private fun layoutLyricLine(
    phrase: Phrase,
    maxFontPx: Float,
    weight: FontWeight,
    maxWidth: Float,
    measurer: TextPainter,
): Pair<TextLayoutResult, List<Pair<Int, Int>>> {
    val sb = StringBuilder()
    // Syllables left out of every word group keep (0, 0), which drawWordHighlights skips as empty.
    val charRanges = MutableList(phrase.syllables.size) { Pair(0, 0) }

    val wordGroups = PhraseBuilder.groupSyllables(phrase.syllables)
    wordGroups.forEachIndexed { wi, group ->
        group.forEach { gi ->
            val start = sb.length
            sb.append(phrase.syllables[gi].text)
            charRanges[gi] = Pair(start, sb.length)
        }
        // A single space goes between word groups only, so syllables of one word join with no gap.
        if (wi < wordGroups.size - 1) sb.append(' ')
    }

    val phraseText = sb.toString()
    return measurer.layoutAnnotated(
        AnnotatedString(phraseText),
        maxFontPx,
        weight,
        Color.White,
        maxWidth,
        TextAlign.Center,
    ) to charRanges
}

private fun smoothedPitchPair(
    song: SongShareData, timeSec: Double, cursor: Double
): Pair<Double, Double> {
    // cosine-squared weighted average over samples within 2 s, every 0.25 s
    val k = 2.0; val step = 0.25
    fun avg(f: (Pair<Double, Double>) -> Double): Double {
        var s = 0.0; var ws = 0.0
        // Samples lie on the fixed 0.25 s grid inside timeSec ± 2 s, so about 17 samples take part
        // and the result moves smoothly as timeSec moves between grid points.
        var t = ceil((timeSec - k) / step).toLong()
        val end = floor((timeSec + k) / step).toLong()
        while (t <= end) {
            val tt = t * step
            val u = (tt - timeSec) / k * PI / 2
            // cos² of a span from −π/2 to π/2: weight 1 at the centre and 0 at ±2 s.
            val w = cos(u).let { it * it }
            s += f(leadPairAt(song, cursor, t)) * w; ws += w
            t++
        }
        // Falls back to the nearest grid sample when every weight is zero.
        return if (ws > 0) s / ws else f(leadPairAt(song, cursor, Math.rint(timeSec / step).toLong()))
    }
    return avg { it.first } to avg { it.second }
}

private fun cleanLyric(note: Note): String = note.lyric?.trim()?.trimStart('~')?.trim().orEmpty()

// layout calculation logic
private fun getLabelLayout(song: SongShareData, idx: Int, font: Float, measurer: TextPainter): TextLayoutResult? =
    song.states.getOrPut(idx.toLong() * 100000L + (font * 10).roundToInt()) {
        val note = song.notes[idx]
        val prefix = when (note.type) {
            "*" -> "★ "
            "F" -> "Free "
            "G" -> "★ Rap "
            "R" -> "Rap "
            else -> ""
        }
        // A lyric that is blank after trimming and dropping leading '~' caches null, so no label
        // is drawn.
        val text = cleanLyric(note).ifEmpty { null } ?: return@getOrPut null
        measurer.layoutText(prefix + text, font, FontWeight.SemiBold, Color.White)
    }

// time warp
private fun smoothedValueAt(
    song: SongShareData, noteCursor: Double, fontSize: Float, liveX: Float, measurer: TextPainter
): Float {
    // cosine-squared weighted average, each sample clamped to [fontSize, fontSize * 1.8]
    val lo = fontSize.toDouble(); val hi = fontSize * 1.8
    val k = 2.0; val step = 0.25
    var s = 0.0; var ws = 0.0
    var t = ceil((noteCursor - k) / step).toLong()
    val end = floor((noteCursor + k) / step).toLong()
    while (t <= end) {
        val nt = t * step
        val u = (nt - noteCursor) / k * PI / 2
        val w = cos(u).let { it * it }
        // Each sample is clamped to [fontSize, 1.8 × fontSize] before weighting, so the average
        // stays in that range too.
        s += score(song, liveX, measurer, t).coerceIn(lo, hi) * w; ws += w
        t++
    }
    return (if (ws > 0) s / ws else score(song, liveX, measurer, Math.rint(noteCursor / step).toLong()).coerceIn(lo, hi)).toFloat()
}

// cached per parameter pair
private fun getPitchCurve(song: SongShareData, fontSize: Float, liveX: Float, measurer: TextPainter): TimeWarpCurve {
    // Font size is rounded to whole pixels and liveX kept in tenths; sizes within 0.5 px share one
    // curve.
    val key = fontSize.roundToLong() * 100000 + (liveX * 10).roundToInt()
    song.touch(key)
    return song.entries.getOrPut(key) { buildCurve(song, fontSize, liveX, measurer) }
}

private fun buildCurve(song: SongShareData, maxFontSize: Float, fixedX: Float, measurer: TextPainter): TimeWarpCurve {
    // The curve covers the song range and every note, padded by 20 s each side, so lookups just
    // outside still land on samples.
    val cStart = minOf(song.from, song.notes.minOfOrNull { it.start } ?: song.from) - 20.0
    val cEnd = maxOf(song.to, song.notes.maxOfOrNull { it.start + it.duration } ?: song.to) + 20.0
    // cumulative integral sampled at 120 Hz (trapezoidal rule)
    val n = ((cEnd - cStart) * 120).toInt() + 2
    val cum = DoubleArray(n)
    var prevV = smoothedValueAt(song, cStart, maxFontSize, fixedX, measurer).toDouble()
    for (i in 1 until n) {
        val v = smoothedValueAt(song, cStart + i.toDouble() / 120, maxFontSize, fixedX, measurer).toDouble()
        cum[i] = cum[i - 1] + (prevV + v) / 2 / 120
        prevV = v
    }
    return TimeWarpCurve(cStart, cum, maxFontSize)
}
