package com.taltevex.app.audio

/** One warp anchor: a source time paired with its target time. */
class TimeRange(val from: Double, val to: Double)
