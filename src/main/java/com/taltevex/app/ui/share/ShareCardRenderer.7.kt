package com.taltevex.app.ui.share

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp

import com.taltevex.app.model.Note
import com.taltevex.app.music.PitchPoint
import com.taltevex.app.music.centsDeviation
import com.taltevex.app.music.isBlackKey
import com.taltevex.app.music.lowerBound
import com.taltevex.app.music.noteName
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.drawSpinner
import com.taltevex.app.ui.getDarkScheme

import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round

// Theme-agnostic cards fall back to the dark scheme for trail and label colours.
private val defaultPalette: ThemeColors = getDarkScheme()

private val backgroundColor = Color(0xFF110D1B)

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
    // The identity check only matches the shared fallback palette, so cards using it draw labels
    // in plain white instead of its text colour.
    val primary = if (colors === defaultPalette) Color.White else colors.text
    val (start, end) = smoothedPitchPair(data, time, pitchSpan)
    // Pixels per semitone row. For example, a 450px tall chart spanning 9 semitones gives 50px
    // rows.
    val rowHeight = (bounds.height / (end - start)).toFloat()
    val pxPerSecond = smoothedValueAt(
        data, time, bounds.width / visibleSeconds, labelFontSize, labelText,
    )
    // The visible window in seconds at the smoothed zoom. For example, a 900px wide chart at
    // 200px/s covers 4.5s.
    val windowSpan = (bounds.width / pxPerSecond).toDouble()
    // The cursor sits at 30% of the width, so 30% of the window shows the past and 70% shows
    // upcoming notes.
    val cursorX = bounds.left + bounds.width * 0.3f
    val pitchCurve = getPitchCurve(
        data, bounds.width / visibleSeconds, labelFontSize, labelText,
    )
    val cursorPos = pitchCurve.positionAt(time)

    // Clip everything drawn for the chart to the card bounds so note bars and
    // their labels scroll off the card edges instead of spilling around it.
    clipRect(
        bounds.left,
        bounds.top,
        bounds.right,
        bounds.bottom,
    ) {
        drawRect(
            if (dim) Color(0xFF110D1B).copy(alpha = 0.55f) else colors.chartBackground,
            bounds.topLeft,
            bounds.size
        )

        // Tint the rows of black keys so the semitone of each row reads at a glance.
        for (note in floor(start).toInt()..ceil(end).toInt()) {
            if (!isBlackKey(note)) continue
            val blackKeyFill = if (dim) Color.Black.copy(alpha = 0.18f) else colors.blackKeyRow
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
            // Convert the left and right card edges back to times through the same curve the bars
            // use, so the markers line up with the bars.
            val leftWindowSec = pitchCurve.timeAt(cursorPos - (cursorX - bounds.left))
            val rightWindowSec = pitchCurve.timeAt(cursorPos + (bounds.right - cursorX))
            val bandFill = if (dim) Color.White else colors.text
            // At least 1px so the hairline never vanishes.
            val bandWidth = max(
                1f,
                0.5.dp.toPx()
            )
            // This needs bands sorted by time. A miss returns -(insertionPoint)-1, so -3 maps to
            // index 2, the first band at or after the left edge.
            val found = bands.binarySearchBy(leftWindowSec) { it.first }
            var index = if (found < 0) -found - 1 else found
            // Stop at the first band past the right edge. Every later band is off-screen because
            // the list is sorted.
            while (index < bands.size && bands[index].first <= rightWindowSec) {
                val (elementTime, caught) = bands[index]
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
        data.notes.forEachIndexed { idx, note ->
            val barLeft = timeToX(cursorX, pitchCurve, cursorPos, note.start)
            val widthPx =
                max(timeToX(cursorX, pitchCurve, cursorPos, note.start + note.duration) - barLeft, barHeight)
            // Skip notes lying wholly outside the card. Their labels are never placed, so they
            // cannot push visible labels aside.
            if (barLeft + widthPx < bounds.left || barLeft > bounds.right) return@forEachIndexed
            val active = time >= note.start && time < note.start + note.duration
            val hitFill = when {
                !note.scored -> colors.noteUpcoming.copy(alpha = 0.45f)
                active -> colors.noteActive
                time > note.start + note.duration -> {
                    // Scores of 0.8 and above count as a hit, 0.5 up to 0.8 as ok, and lower as a
                    // miss. A missing score, or hidden progress, falls back to the passed colour.
                    data.accuracy.takeIf { !hideProgress }?.getOrNull(idx)?.let { score ->
                        if (score >= 0.8) colors.noteHit else if (score >= 0.5) colors.noteOk else colors.noteMiss
                    } ?: colors.notePassed
                }
                // Upcoming notes of type "*" or "G" get the ok colour to set them apart from plain
                // upcoming notes.
                note.type == "*" || note.type == "G" -> colors.noteOk
                else -> colors.noteUpcoming
            }
            // Unpitched notes sit on the middle row of the current view, and they stack labels at
            // the midpoint of the song's range.
            val rowIndex = if (note.pitched) note.midi.toDouble() else (start + end) / 2
            val pitch = if (note.pitched) note.midi else (data.lowPitch + data.highPitch) / 2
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
            if (active && note.pitched) {
                val hitRect = Rect(barLeft, snapY, barLeft + widthPx, snapY + barHeight)
                onNoteBox?.invoke(hitRect, idx)
                // If several pitched notes are active at once, the last one in list order keeps
                // the hit label.
                if (collectBoxes && !hideProgress) hitLabel = hitRect to note
            }
            val layout = getLabelLayout(data, idx, labelFontSize, labelText) ?: return@forEachIndexed
            val labelY = round(snapY + barHeight + rowHeight * 0.08f)
            // Progressive stacking: nudge the label right past nearby chips.
            var labelLeft = barLeft
            // This is a single pass in placement order, so a nudge can only clear chips placed
            // earlier. The shifted label is not rechecked against chips it has already passed.
            for ((placed, midi) in placeLabels) {
                if (abs(midi - pitch) <= 2 &&
                    labelLeft < placed.right + labelFontSize * 0.3f &&
                    labelLeft + layout.size.width > placed.left
                ) {
                    // Leave a gap of 0.3 font sizes after the previous chip.
                    labelLeft = placed.right + labelFontSize * 0.3f
                }
            }
            placeLabels += Rect(
                labelLeft,
                labelY,
                labelLeft + layout.size.width,
                labelY + layout.size.height
            ) to pitch
            val labelColor = when {
                active && note.scored -> colors.noteActive
                else -> primary.copy(alpha = if (note.scored) 0.92f else 0.6f)
            }
            drawText(layout, labelColor, Offset(labelLeft, labelY))
        }

        // Trail stroke width, slightly thinner on compact cards.
        val trailWidth = if (compact) {
            // A floor tied to the unit keeps the trail visible when rows get very thin.
            max(0.24f * unit, rowHeight * 0.2f)
        } else {
            max(0.28f * unit, rowHeight * 0.24f)
        }
        val trail = data.mvHit
        // Start from the first sample at the left edge, which is 30% of the window back, matching
        // the cursor position. With hidden progress the start is set past the end, so no trail is
        // drawn.
        val trailStart = if (hideProgress) trail.size else lowerBound(trail, time - windowSpan * 0.3)
        val playedPath = Path()
        // These refs hold state shared with strokeWithGradient: whether a run is pending and which
        // hit colour it was built with.
        val pathOpen = AtomicReference<Boolean?>(false)
        val lastHit = AtomicReference<Boolean?>(false)
        var prevSample: PitchPoint? = null
        var lastTrailPoint: PitchPoint? = null
        for (i in trailStart until trail.size) {
            val sample = trail[i]
            if (sample.time > time) break
            lastTrailPoint = sample
            // A jump of more than 0.12s between samples counts as a gap. The first sample always
            // starts a run.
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
                // Keep the previous sample for a colour change without a gap, so the new run joins
                // the old one with no visual break.
                val joinFrom = prevSample.takeIf { !gap }
                // Stroke the finished run in its own colour before lastHit switches to the new
                // one.
                strokeWithGradient(
                    pathOpen,
                    lastHit,
                    colors,
                    this,
                    playedPath,
                    trailWidth
                )
                lastHit.set(sample.hit)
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
                pathOpen.set(true)
            }
            prevSample = sample
        }
        // Flush the last open run, which the loop never strokes itself.
        strokeWithGradient(pathOpen, lastHit, colors, this, playedPath, trailWidth)
        // Trail head: spinner while hitting, dot otherwise.
        val headPoint = lastTrailPoint?.takeIf { time - it.time < 0.12 }
        if (headPoint != null) {
            // The head is pinned to the cursor x, not to the sample's time, so it always sits on
            // the cursor line.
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
                // The same 0.12s freshness rule as the head, so a stale sample reads as "no
                // reading".
                val head = lastTrailPoint?.takeIf { time - it.time < 0.12 }
                rateNote(head, note, data.trailShift, data.ignoreOctave)
            } else 2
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
    // Verdict 0 means there is no recent sample.
    if (point == null) return 0
    if (point.hit) return 2
    // trailShift moves the sung pitch into the chart's frame before comparing it with the target.
    val sung = point.midi + trailShift
    val off = centsDeviation(sung, note.midi, ignoreOctave)
    // A negative deviation gives 1. A zero or positive deviation on a non-hit sample gives -1.
    return if (off < 0.0) 1 else -1
}
