/*
 * Steadies a stream of per-frame pitch values so that a single outlier or dropout does not move
 * the output. Frames must be fed to smooth in order. Between calls it keeps the last accepted
 * pitch, a pending jump, a dropout flag and up to five recent values, and reset or an unvoiced
 * frame clears all of them.
 */
package com.taltevex.app.music

import kotlin.collections.ArrayDeque
import kotlin.math.abs

class PitchCandidates {
    private var lastPitch: Double? = null
    private var pendingPitch: Double? = null
    private var jumpPending = false
    private val recentPitches = ArrayDeque<Double>()

    fun reset() {
        lastPitch = null
        pendingPitch = null
        jumpPending = false
        recentPitches.clear()
    }

    /**
     * Stabilizes raw pitch estimates to reduce sudden jumps and noise.
     * Returns a Pair of (stabilizedPitch, averagedPitch).
     */
    fun smooth(rawPitch: Double?, voiced: Boolean): Pair<Double?, Double?> {
        if (!voiced) {
            reset()
            return null to null
        }

        // The comparison is false for NaN and for both infinities, so those values count as
        // missing.
        val finitePitch = rawPitch?.takeIf { abs(it) <= Double.MAX_VALUE } // isFinite
        var representativePitch = finitePitch
        val priorPitch = lastPitch

        if (representativePitch == null) {
            // A missing frame repeats the prior pitch once; a second missing frame in a row, or
            // one with no prior pitch, resets everything.
            if (priorPitch == null || jumpPending) {
                reset()
                return null to null
            }
            representativePitch = priorPitch
            jumpPending = true
        } else {
            // A jump over 3.0 is held back: after 60, a raw 65 returns 60, and a following raw
            // within 1.0 of 65 is accepted and clears the history.
            if (priorPitch != null && abs(representativePitch - priorPitch) > 3.0) {
                val pending = pendingPitch
                if (pending == null || abs(pending - representativePitch) > 1.0) {
                    pendingPitch = representativePitch
                    representativePitch = priorPitch
                } else {
                    pendingPitch = null
                    recentPitches.clear()
                }
            } else {
                pendingPitch = null
            }
            jumpPending = false
        }

        lastPitch = representativePitch
        recentPitches.addLast(representativePitch)
        while (recentPitches.size > 5) recentPitches.removeFirst()

        val smoothed = if (recentPitches.size < 3) {
            representativePitch
        } else {
            val minVal = recentPitches.min()
            val maxVal = recentPitches.max()
            // With three or more values spread over 1.5, an average would lag, so the current
            // pitch is returned as is.
            if (maxVal - minVal > 1.5) {
                representativePitch
            } else {
                recentPitches.average()
            }
        }

        return representativePitch to smoothed
    }
}
