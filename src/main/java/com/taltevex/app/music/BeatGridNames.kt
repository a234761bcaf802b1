package com.taltevex.app.music

import kotlin.math.log2
import kotlin.math.pow

// The beat grid and pitch names the video layout's notes band calls.

/** The song's beat grid from its tempo and offset; null without a tempo. */
fun beatGrid(bpm: Double?, beatsPerBar: Int, offsetSec: Double): DoubleTransform? = createTiming(bpm, offsetSec, null)

/** The grid's lines from [from] to [until]: (time, bar line, half-beat line); see [buildGridLines]. */
fun beatTimes(grid: DoubleTransform, division: Int, doubled: Boolean, from: Double, until: Double): List<Triple<Double, Boolean, Boolean>> =
    buildGridLines(grid, division, doubled, from, until)

/** How far [hz] is from the note [midi], in cents, with A4 at [a4] Hz. */
fun centsOff(hz: Double, midi: Int, a4: Double): Double = 1200 * log2(hz / (a4 * 2.0.pow((midi - 69) / 12.0)))
