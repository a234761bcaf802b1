package com.taltevex.app.music

/**
 * The names the share renderer and the video exporter call these music functions under: the
 * phrase helpers as members of PhraseBuilder, the resampler as a member of MusicWaveforms, and the
 * phrase shown at a time as findActiveLine; the lyrics column seeks to a line's window start
 * under seekPositionOf and startTimeAt.
 */
object PhraseBuilder {
    fun syllableProgress(syllable: Syllable, time: Double): Float =
        com.taltevex.app.music.syllableProgress(syllable, time)

    fun groupSyllables(syllables: List<Syllable>): List<List<Int>> =
        com.taltevex.app.music.groupSyllables(syllables)

    fun seekPositionOf(phrases: List<Phrase>, index: Int): Double = phraseWindowStart(phrases, index)

    fun startTimeAt(phrases: List<Phrase>, index: Int): Double = phraseWindowStart(phrases, index)
}

object MusicWaveforms {
    fun resample(samples: FloatArray, fromRate: Int, toRate: Int): FloatArray =
        resampleSignal(samples, fromRate, toRate)
}

/** The phrase shown at [time] and its fade; see [findHighlight]. */
fun findActiveLine(lines: List<Phrase>, time: Double): IndexAlpha? = findHighlight(lines, time)
