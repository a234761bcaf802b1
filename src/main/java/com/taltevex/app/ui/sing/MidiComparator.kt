package com.taltevex.app.ui.sing

/** Orders numbers ascending by their [WaveRenderer.measureSpacing] value. */
class MidiComparator<T> : Comparator<Number> {
    /**
     * Values are truncated to Int first, so 60.9 and 60 compare equal.
     */
    override fun compare(a: Number, b: Number): Int {
        return compareValues(WaveRenderer.measureSpacing(a.toInt(), 7, 131).toFloat(), WaveRenderer.measureSpacing(b.toInt(), 7, 131).toFloat())
    }
}
