/*
 * Turns raw vocal samples into a NoteRefiner. The samples are cut into frames 160 samples apart,
 * and each frame gets an RMS level and, when enabled, a band-energy spectral flux. From these,
 * each frame gets an attack strength. Local maxima of that strength are then moved back to the
 * frame where the level actually rises. Finally, attacks are spaced out and passed on together
 * with the RMS and pitch arrays.
 */
package com.taltevex.app.music

import com.taltevex.app.audio.ArbitrarySizeFft
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Detects vocal attacks in a vocal stem from per-frame RMS and, optionally,
 * the spectral flux of a windowed FFT per frame.
 */
internal class VocalAnalysisTask(
    private val samples: FloatArray,
    private val useSpectralFlux: Boolean,
    private val offset: Double,
    private val pitch: FloatArray,
) : suspend (CoroutineScope) -> NoteRefiner {
    override suspend fun invoke(scope: CoroutineScope): NoteRefiner {
        val step = 160
        val size = 512
        val bandCount = 24
        // Ceiling division, so a partial last frame still counts; e.g. 1000 samples give 7 frames.
        val frameCount = (samples.size + step - 1) / step
        val rms = FloatArray(frameCount)
        val flux = FloatArray(frameCount)
        val fft = if (useSpectralFlux) ArbitrarySizeFft(size) else null
        val re = DoubleArray(size)
        val im = DoubleArray(size)
        val first = 96
        val last = 416
        // With the FFT the whole 512-sample window must be filled; without it, only the centre 320
        // samples used for RMS are read.
        val span = if (fft != null) 0 until size else first until last
        val hann = DoubleArray(size) { k -> 0.5 - 0.5 * cos(2.0 * PI * k / size) }
        var prev = DoubleArray(bandCount)
        for (f in rms.indices) {
            if (f % 256 == 0) coroutineContext.ensureActive()
            var squares = 0.0
            for (k in span) {
                // The window is centred on sample f*step; positions before 0 or past the end, and
                // non-finite samples, count as zero.
                val index = f * step + k - size / 2
                val v = samples.getOrNull(index)?.toDouble()?.takeIf { it.isFinite() } ?: 0.0
                if (k in first until last) squares += v * v
                if (fft != null) {
                    re[k] = v * hann[k]
                    im[k] = 0.0
                }
            }
            rms[f] = sqrt(squares / (last - first)).toFloat()
            fft?.transform(re, im)
            if (fft != null) {
                val hi = 225
                val bands = DoubleArray(bandCount)
                // Bins 2..224 mapped logarithmically onto the bands
                for (bin in 2 until hi) {
                    // Bin 2 lands in band 0; bin 224 would give 24 and is clamped to 23; bin 20
                    // gives ln10/ln112*24 ≈ 11.7, so band 11.
                    val b = (ln(bin / 2.0) / ln(112.0) * bandCount).toInt().coerceIn(0, bandCount - 1)
                    bands[b] += re[bin] * re[bin] + im[bin] * im[bin]
                }
                // Dividing by the total makes flux follow changes in spectral shape rather than
                // loudness; the tiny term keeps silent frames from dividing by zero.
                val tot = bands.sum() + 1e-15
                for (b in bands.indices) bands[b] = sqrt(bands[b] / tot)
                // Frame 0 has no previous spectrum, so its flux stays 0.
                if (f > 0) {
                    var increase = 0.0
                    for (b in bands.indices) increase += max(0.0, bands[b] - prev[b])
                    flux[f] = increase.toFloat()
                }
                prev = bands
            }
        }
        val maxRms = rms.maxOrNull() ?: 0.0f
        // Frames whose following level stays under 1.5% of the loudest frame (floor 1e-4) are
        // ignored.
        val threshold = max(1e-4, maxRms * 0.015)
        val strength = DoubleArray(frameCount)
        val rearticulated = BooleanArray(frameCount)
        for (f in 1 until frameCount) {
            // Quietest level in the previous 6 frames against the loudest in this and the next 3
            // frames.
            val before = (max(0, f - 6) until f).minOf { rms[it] }.toDouble()
            val after = (f..min(frameCount - 1, f + 3)).maxOf { rms[it] }.toDouble()
            if (after < threshold) continue
            // Relative rise clamped to 0..1; e.g. before 0.1, after 0.5 gives 0.8.
            val jump = ((after - before) / max(after, threshold)).coerceIn(0.0, 1.0)
            // Loudest level from 50 to 6 frames back; a small gap means the recent dip is far
            // below that earlier level.
            val longQuiet = (max(0, f - 50)..max(0, f - 6)).maxOf { rms[it] }.toDouble()
            val gap = before / max(longQuiet, threshold)
            // Flux can add at most 0.6, and only when the level has not dropped below 80% of the
            // previous frame.
            strength[f] = max(jump, if (after >= rms[f - 1] * 0.8) min(1.0, flux[f].toDouble()) * 0.6 else 0.0)
            rearticulated[f] = jump > 0.7 && gap < 0.35 && longQuiet > threshold
        }
        val peaks = mutableListOf<Int>()
        for (f in 1 until frameCount) {
            // A peak needs strength ≥ 0.4 and must be the maximum within ±4 frames; on ties the
            // earliest frame wins.
            if (strength[f] < 0.4) continue
            var best = true
            for (j in max(1, f - 4)..min(frameCount - 1, f + 4)) {
                if (strength[j] < strength[f]) continue
                if (strength[j] == strength[f] && j >= f) continue
                best = false
                break
            }
            if (best) peaks += f
        }
        val list = mutableListOf<VocalAttack>()
        for (peak in peaks) {
            val a = max(0, peak - 5)
            val b = min(frameCount - 1, peak + 3)
            val climax = (a..b).maxOf { rms[it] }.toDouble()
            val dip = (a..peak).minByOrNull { rms[it] } ?: a
            var frame = peak
            // The onset is the first frame from the dip onward that reaches 20% of the local
            // climax (or the threshold); otherwise the peak frame is kept.
            for (f in dip..b) {
                if (rms[f] >= max(threshold, climax * 0.2)) {
                    frame = f
                    break
                }
            }
            val time = offset + frame * 0.01
            // An attack less than 0.09 after the last kept one is dropped, so the earlier attack
            // survives.
            if (list.isEmpty() || time - list.last().time >= 0.09) {
                list += VocalAttack(time, strength[peak], rearticulated[peak])
            }
        }
        return NoteRefiner(
            offset = offset,
            rms = rms,
            attacks = list,
            pitch = pitch,
        )
    }
}
