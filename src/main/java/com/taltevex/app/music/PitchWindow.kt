package com.taltevex.app.music

import kotlin.math.abs

/**
 * Collects consecutive pitch samples that stay within 2.0 of the first one,
 * tolerating up to three missing samples in a row.
 */
class PitchWindow(private val need: Int = 15) {
    private val samples = ArrayList<Double>()
    private var misses = 0

    fun addSample(sample: Double?): Boolean {
        // A null sample counts as a miss, not a break; a sample more than 2.0 from the first
        // restarts the window with itself.
        if (sample == null || samples.isEmpty() || abs(sample - samples.first()) <= 2.0) {
            if (sample != null) {
                samples += sample
                misses = 0
                return samples.size >= need
            }
            misses++
            if (misses > 3) {
                samples.clear()
                misses = 0
            }
        } else {
            samples.clear()
            samples += sample
            misses = 0
        }
        return false
    }

    fun getAverage(): Double = median(samples)
}
