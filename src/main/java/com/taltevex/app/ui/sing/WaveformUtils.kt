package com.taltevex.app.ui.sing

import com.taltevex.app.audio.Clip
import com.taltevex.app.audio.expandNotes
import com.taltevex.app.model.Note
import com.taltevex.app.music.songLength
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object WaveformUtils {
    /**
     * Downsamples the clip's PCM to a peak envelope for the take visualiser at
     * 50 columns per second. The envelope spans the longer of [durationSec] and
     * the end of the clip's last note segment.
     *
     * All peaks are computed in raw sample space, then the whole envelope is
     * normalized to a shared peak so the waveform always fills the available
     * height regardless of how quiet the source recording is.
     */
    fun buildPeaks(clip: Clip, durationSec: Double): FloatArray {
        val clips = expandNotes(clip)
        val noteEnd = clips.maxOfOrNull { it.end } ?: 0.0
        val per = 50
        // One column per 1/50 s plus one, so a 2.0 s span gives 101 columns and the column at
        // exactly the end time still has a slot.
        val out = FloatArray((max(durationSec, noteEnd) * per).toInt() + 1)
        val s = clip.samples
        val sr = clip.sampleRate
        for (nc in clips) {
            val c0 = (nc.start * per).toInt().coerceAtLeast(0)
            val c1 = (nc.end * per).toInt().coerceAtMost(out.size - 1)
            for (c in c0..c1) {
                val t0 = max(nc.start, c.toDouble() / per); val t1 = min(nc.end, (c + 1).toDouble() / per)
                if (t1 <= t0) continue
                // Column times are mapped back into source samples through the segment's offset
                // and tempo, clamped to the sample array so out-of-range segments read nothing.
                val s0 = (((nc.offset + (t0 - nc.start) / nc.tempo) * sr).toInt().coerceIn(0, s.size))
                val s1 = (((nc.offset + (t1 - nc.start) / nc.tempo) * sr).toInt().coerceIn(0, s.size))
                // Starting from the existing value keeps the max where overlapping segments share
                // a column.
                var p = out[c]
                for (i in s0 until s1) { val v = abs(s[i]); if (v > p) p = v }
                out[c] = p
            }
        }
        // Normalize so the loudest column fills the height.
        val maxPeak = out.maxOrNull() ?: 0f
        // A silent clip stays all zeros instead of dividing by zero.
        if (maxPeak > 0f) { for (i in out.indices) out[i] = out[i] / maxPeak }
        return out
    }

    /**
     * Computes a gain multiplier to normalize the clip for comfortable playback.
     *
     * The gain is an RMS-based boost taken from the 90th-percentile 50 ms frame,
     * capped at 8x, and further limited by the sample peak so loud clips are not
     * pushed past ~-1 dBFS (the limit never goes below unity gain).
     */
    fun computeGain(samples: FloatArray, sampleRate: Int): Float {
        if (samples.isEmpty()) return 1f

        // Per-frame RMS over 50 ms windows, keeping only frames above the noise floor.
        val frame = sampleRate / 20
        val frameRms = ArrayList<Float>()
        var peak = 0f
        var i = 0
        // A trailing partial frame is skipped for RMS but still counted in the peak scan below.
        while (i + frame <= samples.size) {
            var sum = 0.0
            for (j in i until i + frame) {
                val s = samples[j]; sum += (s * s).toDouble()
            }
            val rms = sqrt(sum / frame).toFloat()
            if (rms > 0.00316f) frameRms.add(rms)           // > ~-50 dBFS
            i += frame
        }
        for (v in samples) {
            val a = kotlin.math.abs(v); if (a > peak) peak = a
        }
        if (frameRms.isEmpty() || peak <= 0f) return 1f

        frameRms.sort()
        // Index 90% of the way up the sorted list, so with 10 frames this picks the 10th, the
        // loudest.
        val loud = frameRms[(frameRms.size * 0.9).toInt().coerceAtMost(frameRms.size - 1)]

        // Target RMS: -16 dBFS (0.158).
        // Cap boost at 8x (+18 dB) to avoid over-amplifying noise.
        val targetLoud = 0.158f
        // A quiet clip with loud RMS 0.0316 would want 5x; anything louder than the target gets no
        // cut, only 1x.
        val rmsGain = (targetLoud / loud).coerceIn(1f, 8f)

        // Peak ceiling: limit the gain so the peak stays at ~0.89 (-1 dBFS),
        // but never below unity gain.
        val peakCap = 0.89f / peak

        // A peak of 0.5 caps gain at 1.78x, while a peak above 0.89 still allows unity.
        val gain = rmsGain.coerceAtMost(maxOf(1f, peakCap))

        return gain
    }

    fun noteSpan(notes: List<Note>): Double = songLength(notes)
}
