package com.taltevex.app.music

import com.taltevex.app.model.Note
import kotlin.math.abs
import kotlin.math.round

/**
 * Groups volatile per-frame pitches into discrete, stable notes. A run keeps
 * going while pitches stay within 0.75 of its median; a 3-in-a-row deviating
 * streak restarts it. More than three missing frames end the current note,
 * and notes shorter than 0.12 s are dropped.
 */
class PitchNoteTracker {
    val notes = ArrayList<Note>()
    private val pitchRun = ArrayList<Pair<Double, Double>>()
    private val outliers = ArrayList<Pair<Double, Double>>()
    private var missCount = 0

    /**
     * Upper median: for sizes 4, index 2 is used.
     */
    private fun medianPitch(list: List<Pair<Double, Double>>): Double =
        list.map { it.second }.sorted()[list.size / 2]

    fun addSample(time: Double, pitch: Double?) {
        if (pitch == null) {
            // One to three missing frames keep the run open; the fourth ends it.
            if (++missCount > 3) flushNote()
            return
        }
        missCount = 0
        // The first pitch always starts a run; later pitches join while within 0.75 of the run
        // median.
        if (pitchRun.isEmpty() || abs(pitch - medianPitch(pitchRun)) <= 0.75) {
            pitchRun.add(time to pitch); outliers.clear()
        } else {
            // Outliers must agree with each other, so a stray pitch far from the streak restarts
            // it.
            if (outliers.isNotEmpty() && abs(pitch - medianPitch(outliers)) > 0.75) outliers.clear()
            outliers.add(time to pitch)
            if (outliers.size >= 3) {
                // Three agreeing outliers become the new run after the old note is saved.
                val streak = ArrayList(outliers)
                flushNote(); pitchRun.addAll(streak); outliers.clear()
            }
        }
    }

    fun currentNote(): Note? = buildNote(pitchRun)

    fun flushNote() {
        buildNote(pitchRun)?.let { notes.add(it) }
        pitchRun.clear(); outliers.clear(); missCount = 0
    }

    private fun buildNote(list: List<Pair<Double, Double>>): Note? {
        if (list.size < 2) return null
        val start = list.first().first
        val dur = list.last().first - start
        // Duration is first-to-last sample time, so a run spanning under 0.12 s yields nothing.
        if (dur < 0.12) return null
        return Note(start, dur, round(medianPitch(list)).toInt())
    }
}
