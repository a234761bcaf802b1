package com.taltevex.app.music

/** A point of the sung pitch line; [startsSegment] begins a new stroke after a pause. */
data class LinePoint(val time: Double, val pitch: Double, val startsSegment: Boolean)
