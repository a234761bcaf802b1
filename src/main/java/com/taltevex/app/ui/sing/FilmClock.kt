package com.taltevex.app.ui.sing

import kotlinx.serialization.Serializable

/**
 * A piecewise-linear mapping from master-timeline seconds to the source
 * film's runtime, made of [stretches].
 */
@Serializable
data class FilmClock(val stretches: List<FilmStretch>) {
    /**
     * Maps [masterSeconds] through the last stretch that contains it and
     * scales [rateScale] by that stretch's rate to produce a [VideoTimestamp].
     * Stretches shorter than 0.001 are skipped. Returns null when no stretch
     * contains [masterSeconds].
     */
    fun at(masterSeconds: Double, rateScale: Double): VideoTimestamp? {
        // Searched newest-first, so where a boundary second falls in two stretches, the later
        // stretch wins.
        for (stretch in stretches.asReversed()) {
            if (masterSeconds < stretch.s0 || masterSeconds > stretch.s1) continue
            if (stretch.s1 - stretch.s0 < 0.001) continue
            // E.g. film 10→20 over song 0→5 gives rate 2, so master 2 maps to film 14.
            val localRate = (stretch.v1 - stretch.v0) / (stretch.s1 - stretch.s0)
            return VideoTimestamp(
                time = stretch.v0 + (masterSeconds - stretch.s0) * localRate,
                rate = rateScale * localRate,
            )
        }
        return null
    }
}
