/*
 * Computes viewport changes for a time-by-pitch roll: horizontal zoom and scroll in seconds, and a
 * vertical pitch range. adjustSegment bounds zoom with cappedRatio and remainingTime, keeping the
 * time under the focus fixed, then resizes rows around a focus fraction; shiftToFitNotes moves the
 * range by an offset bounded by the notes' extent.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.model.Note
import com.taltevex.app.music.PitchRange
import kotlin.math.max
import kotlin.math.roundToInt

object RangeCalculator {

  /**
   * Minimum pixels per second, so the whole duration fits the width, capped at 20; zero duration
   * gives 20. Width 1000 over 100 s gives 10.
   */
  fun cappedRatio(zoom: Float, durationSec: Double): Float =
    if (durationSec > 0.0) minOf(20f, (zoom / durationSec).toFloat()) else 20f

  /**
   * Furthest scroll: duration minus the visible seconds, never negative.
   */
  fun remainingTime(scrollSec: Float, pxPerSec: Float, durationSec: Double): Double =
    max(0.0, durationSec - scrollSec / pxPerSec)

  fun adjustSegment(
    rollView: RollView,
    rawZoom: Float,
    rawRows: Double,
    rawFocusPx: Float,
    focusX: Double?,
    canvasWidthPx: Float,
    durationSec: Double,
  ): RollView {
    var out = rollView
    // Clamp the zoom and keep the content under the focus point in place
    val zoom = rawZoom.coerceIn(cappedRatio(canvasWidthPx, durationSec), 600f)
    if (zoom != rollView.pxPerSec) {
      val focusXPx = rawFocusPx.coerceIn(0f, canvasWidthPx)
      // Keeps the time under the focus pixel unchanged across the zoom.
      val sec = rollView.scrollSec + focusXPx / rollView.pxPerSec - focusXPx / zoom
      out = out.copy(scrollSec = sec.coerceIn(0.0, remainingTime(canvasWidthPx, zoom, durationSec)), pxPerSec = zoom)
    }
    // Resize the visible pitch range around the focus fraction
    val n = NoteCounter.noteCount(rollView.range)
    val targetRows = rawRows.roundToInt().coerceIn(5, 60)
    if (targetRows != n) {
      val fx = (focusX ?: 0.5)
      val deltaNotes = n - targetRows
      // Rows 24 to 12 with fraction 0.5 raise min by 6; the bounds keep the range within 12..120.
      val newMin = (rollView.range.min + fx * deltaNotes).roundToInt().coerceIn(12, 120 - targetRows + 1)
      out = out.copy(range = PitchRange(newMin, newMin + targetRows - 1))
    }
    return out
  }

  fun shiftToFitNotes(current: PitchRange, d: Int, notes: List<Note>): PitchRange {
    val span = NoteCounter.noteCount(current)
    // Without notes the bounds default to 14..118.
    val lo = notes.minOfOrNull { it.midi } ?: 14
    val hi = notes.maxOfOrNull { it.midi } ?: 118

    val forceDown = span >= hi - lo + 5
    val startMin = if (forceDown) hi + 2 - span + 1 else lo - 2
    val startMax = if (forceDown) lo - 2 else hi + 2 - span + 1
    val flatMin  = current.min + span / 2
    val flatMax  = current.min - span / 2
    val dMin = minOf(startMin, minOf(startMax, flatMin)) - span / 2
    val dMax = maxOf(startMin, maxOf(startMax, flatMax)) + span / 2

    val newMin = (current.min + d)
      .coerceIn(dMin, dMax)
      .coerceIn(minOf(12, current.min), maxOf(120 - span + 1, current.min))

    return if (newMin == current.min) current
      else PitchRange(newMin, newMin + span - 1)
  }
}
