package com.taltevex.app.music

import kotlin.collections.ArrayDeque
import kotlin.math.abs
import kotlin.math.round

class PitchEstimate(initialPitch: Double) {
    private var center = initialPitch
    private val stablePitches = ArrayDeque<Double>()
    private val jumpPitches = ArrayDeque<Double>()
    private var silentCount = 0
    private var tracking = false

    var minPitch: Int? = null
        private set
    var maxPitch: Int? = null
        private set

    fun addPitch(pitchOrNull: Double?) {
        if (pitchOrNull == null) {
            silentCount++
            if (silentCount > 3) {
                stablePitches.clear()
                jumpPitches.clear()
                tracking = false
            }
            return
        }
        silentCount = 0
        val delta = pitchOrNull - center
        // Readings over 3 from the center are collected rather than accepted. The run restarts
        // when a reading strays more than 2 from its first value.
        if (abs(delta) > 3.0) {
            if (jumpPitches.isNotEmpty() && abs(pitchOrNull - jumpPitches.first()) > 2.0) {
                jumpPitches.clear()
            }
            jumpPitches.addLast(pitchOrNull)
            val oneOctaveJump = abs(abs(delta) - 12) <= 2.0 || abs(abs(delta) - 24) <= 2.0
            // After 12 consistent readings, re-center on their median. While tracking, a jump of
            // about 12 or 24 (within 2) is ignored.
            if (jumpPitches.size >= 12 && (!oneOctaveJump || !tracking)) {
                center = median(jumpPitches)
                stablePitches.clear()
                // Seeding eight readings lets updateRange act at once.
                stablePitches.addAll(jumpPitches.takeLast(8))
                jumpPitches.clear()
                tracking = true
                updateRange()
            }
            return
        }
        jumpPitches.clear()
        tracking = true
        center = pitchOrNull
        stablePitches.addLast(pitchOrNull)
        while (stablePitches.size > 8) stablePitches.removeFirst()
        updateRange()
    }

    private fun updateRange() {
        // The range grows only from a full window of 8 spanning at most 2, using its rounded
        // median.
        if (stablePitches.size < 8) return
        val spread = stablePitches.max() - stablePitches.min()
        if (spread > 2.0) return
        val pitch = round(median(stablePitches)).toInt()
        minPitch = minPitch?.let { minOf(it, pitch) } ?: pitch
        maxPitch = maxPitch?.let { maxOf(it, pitch) } ?: pitch
    }
}
