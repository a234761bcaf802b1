package com.taltevex.app.ui.share

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import com.taltevex.app.music.PitchPoint
import com.taltevex.app.ui.ThemeColors
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

object ShareCardRenderer {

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
        // The multiplier 64 only keeps keys distinct while the rounded window stays below 64; a
        // larger window can collide with the next slide's key.
        val cacheKey = slideKey * 64 + windowDuration.roundToInt()
        return data.ranges.getOrPut(cacheKey) {
            // A slide key counts quarter seconds, so key 8 starts at 2.0 s; notes overlapping 1 s
            // before to 3 s after count.
            val t0 = slideKey * 0.25
            val visible = data.notes.filter { n ->
                n.pitched && n.start < t0 + 3.0 && n.start + n.duration > t0 - 1.0
            }
            if (visible.isEmpty()) {
                // With no pitched notes near the slide, the song's overall low and high pitch are
                // used.
                Pair(data.lowPitch.toDouble(), data.highPitch.toDouble())
            } else {
                val lo = visible.minOf { it.midi.toDouble() }
                val hi = visible.maxOf { it.midi.toDouble() }
                val loPadded = lo - 1.5
                val hiPadded = hi + 2.5
                // Narrow ranges are widened around their midpoint: notes 60..62 pad to 58.5..64.5
                // (6 wide), and with a window of 12 become 55.5..67.5.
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
        // Font size is keyed in tenths, so 14.0 and 14.04 share a cache entry.
        val cacheKey = slideKey * 100_000L + (fontSize * 10).roundToInt()
        return data.scores.getOrPut(cacheKey) {
            val t0 = slideKey * 0.25
            val visibleLocal = data.notes.indices
                .filter { j ->
                    val s = data.notes[j].start
                    s > t0 - 1.5 &&
                            s < t0 + 3.5 &&
                            cleanLyric(data.notes[j]).isNotEmpty()
                }
                .sortedBy { data.notes[it].start }
            var worst = 0.0
            // Fewer than two lyric notes leaves the loop empty and the score at 0.
            for (k in 0 until visibleLocal.size - 1) {
                // The gap is floored at 0.05 s so notes starting together don't divide by zero or
                // score as infinitely crowded.
                val gap = (data.notes[visibleLocal[k + 1]].start - data.notes[visibleLocal[k]].start).coerceAtLeast(0.05)
                // upper 32 bits of the packed size hold the width
                val textW = getLabelLayout(data, visibleLocal[k], fontSize, textPainter)
                    ?.let { it.size.width } ?: 0
                // Adds 30% of the font size as spacing; a 60 px label with font 20 over a 0.5 s
                // gap scores (60 + 6) / 0.5 = 132.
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
        // Nothing is stroked, and the path is kept, unless a segment is pending.
        if (!selectedActive.element) return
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
        // Clearing the path and the flag lets the next segment start fresh, so strokes are not
        // drawn twice.
        path.reset()
        selectedActive.element = false
    }

    private fun pitchToY(
        data: SongShareData,
        bounds: Rect,
        lo: Double,
        rowPx: Float,
        point: PitchPoint,
    ): Float {
        return pitchToY(bounds, lo, rowPx, point.midi + data.pitchOffset)
    }

    private fun timeToX(left: Float, warp: TimeWarpCurve, slideStart: Double, sec: Double): Float {
        return (left + (warp.positionAt(sec) - slideStart)).toFloat()
    }

    private fun pitchToY(bounds: Rect, lo: Double, rowPx: Float, midi: Double): Float {
        // The half-row offset puts pitch lo at the middle of the bottom row rather than on the
        // edge.
        return (bounds.bottom - (midi - lo + 0.5) * rowPx).toFloat()
    }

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

    private fun fadeScale(slideSpacing: Float, t: Float): Float {
        // At t = 0 the offset is three slide spacings and it eases to 0 at t = 1.
        return (1 - easeOutCubic(t)) * 3.0f * slideSpacing
    }
}
