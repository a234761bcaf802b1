package com.taltevex.app.ui.sing

import com.taltevex.app.music.VoiceReading

/** Order the readings by time. */
class TimeComparator : Comparator<VoiceReading> {
    /**
     * compareValues orders a null t before any non-null t.
     */
    override fun compare(a: VoiceReading, b: VoiceReading): Int = compareValues(a.t, b.t)
}
