package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.abs
import kotlin.math.roundToInt

// Distill a frame-rate pitch track into discrete quantized notes.
fun extractNotes(
    track: FloatArray,
    frameDuration: Double,
    startOffset: Double,
    minLen: Double = .1,
    gapToJoin: Double = .06,
): List<Note> {
    // Median-smooth over a 5-frame window to kill single-frame glitches.
    val sm = FloatArray(track.size)
    for (i in sm.indices) {
        val w = ((i - 2)..(i + 2)).mapNotNull { track.getOrNull(it) }.filter { !it.isNaN() }
        // Under three valid neighbours the frame is dropped, so isolated frames never start notes.
        sm[i] = if (track[i].isNaN() || w.size < 3) Float.NaN else w.sorted()[w.size / 2]
    }
    val out = mutableListOf<Note>()
    // Segment state is shared with flush, which resets it after emitting.
    var segStart = -1; // frame index, -1 = no active segment
    var segPitches = mutableListOf<Float>()
    val flush = { endFi: Int ->
        if (segStart >= 0) {
            val start = startOffset + segStart * frameDuration
            val dur = (endFi - segStart) * frameDuration
            // Segments shorter than minLen are dropped; the pitch is the rounded segment median.
            if (dur >= minLen && segPitches.isNotEmpty()) {
                out.add(Note(start, dur, segPitches.sorted()[segPitches.size / 2].roundToInt()))
            }
            segStart = -1
            segPitches = mutableListOf()
        }
    }
    // Tolerate small jitter, but split on sustained changes: after three frames
    // in a row at least 0.75 off the segment's median, a new segment starts at
    // the first of them.
    var nearRun = 0
    for (fi in sm.indices) {
        val p = sm[fi]
        if (p.isNaN()) {
            nearRun = 0
            flush(fi)
            continue
        }
        if (segStart < 0) {
            segStart = fi; segPitches.add(p)
        } else {
            // Median of all pitches so far, so one outlier barely moves it.
            val curMid = segPitches.sorted()[segPitches.size / 2]
            if (abs(p - curMid) < .75f) {
                nearRun = 0
                segPitches.add(p)
            } else {
                nearRun++
                if (nearRun >= 3) {
                    // Frames off by 0.75 or more before the third were not added; the new segment
                    // picks them up here.
                    val split = fi - nearRun + 1
                    flush(split)
                    nearRun = 0
                    segStart = split
                    for (pi in split..fi) if (!sm[pi].isNaN()) segPitches.add(sm[pi])
                }
            }
        }
    }
    // Closes a segment still open at the end of the track.
    flush(sm.size)
    // Join same-note segments separated by a micro-gap.
    val merged = mutableListOf<Note>()
    out.forEach { n ->
        val prev = merged.lastOrNull()
        // The gap is between this note's start and the previous end, e.g. 0.05 s joins, 0.07 s
        // does not.
        if (prev != null && prev.midi == n.midi && n.start - prev.end <= gapToJoin) {
            merged[merged.size - 1] = prev.copy(duration = n.end - prev.start)
        } else {
            merged.add(n)
        }
    }
    return merged
}
