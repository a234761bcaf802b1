/*
 * Pairs a clock segment with a from–to range; toString prints all three.
 */
package com.taltevex.app.audio

data class ClockSpan(val segment: ClockSegment, val from: Double, val to: Double) {
    override fun toString(): String = "Span(segment=$segment, from=$from, to=$to)"
}
