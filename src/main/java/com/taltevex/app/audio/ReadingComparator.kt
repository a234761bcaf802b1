/*
 * Orders elements, each cast to VoiceReading, by ascending t.
 */
package com.taltevex.app.audio

import com.taltevex.app.music.VoiceReading
import java.util.Comparator
import kotlin.comparisons.compareValues

/** Orders voice readings by their time. */
class ReadingComparator<T> : Comparator<T> {
    /**
     * Any argument that is not a VoiceReading makes the cast throw.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as VoiceReading).t, (b as VoiceReading).t)
}
