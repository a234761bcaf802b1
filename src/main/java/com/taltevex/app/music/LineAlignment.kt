package com.taltevex.app.music

import kotlin.jvm.JvmField

/** Notes and sung pitch line over one time span, with the pitch bounds to draw them in. */
class LineAlignment(
    val from: Double,
    val to: Double,
    val low: Double,
    val high: Double,
    val notes: List<HitEvent>,
    val line: List<LinePoint>
) {
    companion object {
        @JvmField
        var counter = 0
    }
}
