/*
 * Applies a preset voice chain in place: DC-blocking high-pass, optional band filters, two peaking
 * filters, optional shelf, soft saturation, a peak limiter, makeup gain and an optional feedback
 * echo. The constructor fixes coefficients and buffers; process keeps filter, level and echo state
 * between calls, so blocks must come from one stream in order. Output blends input and processed
 * signal by a ramped amount.
 */
package com.taltevex.app.audio

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tanh

/**
 * Обработка голоса: срез низа, EQ, сатурация, лимитинг, выравнивание уровня
 * и опциональное эхо.
 */
class VoiceProcessor(
    rate: Int,
    style: Int,
    echoBeat: Double,
) {
    /**
     * Out-of-range styles clamp to the first or last preset.
     */
    private val profile: EffectSettings =
        VoicePresets.presets[style.coerceIn(0, VoicePresets.presets.lastIndex)]

    private val presenceFilter = Biquad().setPeaking(rate, profile.bodyHz, profile.bodyDb, profile.bodyQ)
    private val bodyFilter = Biquad().setPeaking(rate, profile.clarityHz, profile.clarityDb, profile.clarityQ)
    private val shelfFilter: Biquad? =
        if (profile.airDb != 0.0) Biquad().setLowShelf(rate, profile.airHz, profile.airDb) else null
    /**
     * Both band filters exist or neither, which the null check in process relies on.
     */
    private val lowPass: Biquad? =
        if (profile.bandLowHz > 0) Biquad().setPassFilter(rate, profile.bandLowHz, true) else null
    private val highPass: Biquad? =
        if (profile.bandLowHz > 0) Biquad().setPassFilter(rate, profile.bandHighHz, false) else null

    /**
     * Drive 0.5 gives 4; tanh(x·4)/4 leaves small signals nearly unchanged and caps large ones at
     * 0.25.
     */
    private val drive = 1.0 + 6.0 * profile.drive
    private val ceiling = 10.0.pow(profile.thresholdDb / 20.0)
    /**
     * Ratio 2 gives 0.5, which takes the sqrt shortcut; ratio 4 gives 0.75.
     */
    private val limitExponent = 1.0 - 1.0 / profile.ratio

    private val echoBuffer: FloatArray? = if (profile.echoMix > 0.0) {
        val echoSeconds = VoicePresets.reduceToOctave(profile, echoBeat)
        // Clamped to 1 sample to 0.5 s because the preset fallback is not limited; 0.375 s at 48
        // 000 Hz is 18 000 samples.
        FloatArray((echoSeconds * rate).toInt().coerceIn(1, max(1, (0.5 * rate).toInt())))
    } else {
        null
    }
    private var echoIndex = 0

    /**
     * One-pole DC blocker y = c·(y₁ + x − x₁); 75 Hz at 48 000 Hz gives c ≈ 0.990.
     */
    private val dcCoeff = exp(-2.0 * PI * profile.highPassHz / rate)
    private var prevInput = 0.0
    private var prevOutput = 0.0
    private val peakDecay = exp(-1.0 / (0.10 * rate))
    private val rmsDecay = exp(-1.0 / (0.40 * rate))
    /**
     * The blend moves at most this much per sample, so 0 to 1 takes 10 ms.
     */
    private val maxStep = 1.0 / (0.01 * rate)

    private var peakLevel = 0.0
    private var inputPower = 0.0
    private var outputPower = 0.0
    private var smoothing = 0.0

    fun process(samples: FloatArray, amount: Float) {
        // Zero amount leaves samples and all state untouched, so the next call resumes from the
        // old blend.
        if (amount <= 0.0f) {
            return
        }
        val target = amount.coerceIn(0.0f, 1.0f).toDouble()
        for (i in samples.indices) {
            val raw = samples[i].toDouble()
            // Non-finite input counts as silence so NaN never enters filter state.
            val input = if (raw.isFinite()) raw else 0.0
            smoothing += (target - smoothing).coerceIn(-maxStep, maxStep)

            var signal = dcCoeff * (prevOutput + input - prevInput)
            prevInput = input
            prevOutput = signal

            if (lowPass != null && highPass != null) {
                signal = highPass.process(lowPass.process(signal))
            }
            signal = bodyFilter.process(presenceFilter.process(signal))
            shelfFilter?.let { signal = it.process(signal) }

            if (profile.drive > 0.0) {
                signal = tanh(signal * drive) / drive
            }

            peakLevel = max(abs(signal), peakLevel * peakDecay)
            if (peakLevel > ceiling) {
                // Gain is (ceiling/peak)^(1−1/ratio): peak 0.25, ceiling 0.063 and ratio 2 give
                // about 0.50.
                val gain = if (limitExponent == 0.5) {
                    sqrt(ceiling / peakLevel)
                } else {
                    (ceiling / peakLevel).pow(limitExponent)
                }
                signal *= gain
            }

            inputPower = input * input + (inputPower - input * input) * rmsDecay
            outputPower = signal * signal + (outputPower - signal * signal) * rmsDecay
            // Makeup restores output RMS to the input's within 0.5 to 2, or 4 with band filters:
            // input power four times output gives 2.
            val makeupCap = if (lowPass != null) 4.0 else 2.0
            val makeup = if (outputPower > 1.0e-14) {
                sqrt(inputPower / outputPower).coerceIn(0.5, makeupCap)
            } else {
                1.0
            }
            var wet = signal * makeup

            // Read before overwrite, so the echo is one buffer length old; the slot stores wet
            // plus delayed·echoFeedback.
            echoBuffer?.let { buffer ->
                val delayed = buffer[echoIndex].toDouble()
                buffer[echoIndex] = (wet + delayed * profile.echoFeedback).toFloat()
                echoIndex++
                if (echoIndex >= buffer.size) {
                    echoIndex = 0
                }
                wet += delayed * profile.echoMix
            }

            // Смешиваем исходный и обработанный сигнал по плавно меняющейся доле.
            samples[i] = (input + smoothing * (wet - input)).toFloat()
        }

    }

    /**
     * Second-order filter in transposed form; z1 and z2 carry state, so each instance serves one
     * stream.
     */
    private class Biquad {
        var b0 = 1.0
        var b1 = 0.0
        var b2 = 0.0
        var a1 = 0.0
        var a2 = 0.0
        var z1 = 0.0
        var z2 = 0.0

        /**
         * Peaking filter with amp = 10^(dB/40); coefficients are divided by a0, and a1 equals b1.
         */
        fun setPeaking(sampleRate: Int, hz: Double, gainDb: Double, q: Double): Biquad {
            val omega = computeOmega(sampleRate, hz)
            val amp = 10.0.pow(gainDb / 40.0)
            val alpha = sin(omega) / (2.0 * q)
            val a0 = 1.0 + alpha / amp
            b0 = (1.0 + alpha * amp) / a0
            b1 = -2.0 * cos(omega) / a0
            b2 = (1.0 - alpha * amp) / a0
            a1 = b1
            a2 = (1.0 - alpha / amp) / a0
            return this
        }

        fun setLowShelf(sampleRate: Int, hz: Double, gainDb: Double): Biquad {
            val omega = computeOmega(sampleRate, hz)
            val amp = 10.0.pow(gainDb / 40.0)
            val cos = cos(omega)
            val alpha = sin(omega) * sqrt(2.0) / 2.0
            val beta = 2.0 * sqrt(amp) * alpha
            val a0 = amp + 1.0 - (amp - 1.0) * cos + beta
            b0 = amp * (amp + 1.0 + (amp - 1.0) * cos + beta) / a0
            b1 = -2.0 * amp * (amp - 1.0 + (amp + 1.0) * cos) / a0
            b2 = amp * (amp + 1.0 + (amp - 1.0) * cos - beta) / a0
            a1 = 2.0 * (amp - 1.0 - (amp + 1.0) * cos) / a0
            a2 = (amp + 1.0 - (amp - 1.0) * cos - beta) / a0
            return this
        }

        /**
         * The lowPass flag picks one of two numerators; b2 equals b0 and the denominator is
         * shared.
         */
        fun setPassFilter(sampleRate: Int, hz: Double, lowPass: Boolean): Biquad {
            val omega = computeOmega(sampleRate, hz)
            val cos = cos(omega)
            val alpha = sin(omega) / sqrt(2.0)
            val a0 = 1.0 + alpha
            b0 = (if (lowPass) (1.0 + cos) else (1.0 - cos)) / 2.0 / a0
            b1 = (if (lowPass) -(1.0 + cos) else (1.0 - cos)) / a0
            b2 = b0
            a1 = -2.0 * cos / a0
            a2 = (1.0 - alpha) / a0
            return this
        }

        fun process(x: Double): Double {
            val y = b0 * x + z1
            z1 = b1 * x - a1 * y + z2
            z2 = b2 * x - a2 * y
            return y
        }

        /**
         * Frequencies clamp to 0.45·rate so omega stays below π: at 16 000 Hz a 9 500 Hz setting
         * acts at 7 200 Hz.
         */
        private fun computeOmega(sampleRate: Int, hz: Double): Double =
            2.0 * PI * min(hz, sampleRate * 0.45) / sampleRate
    }
}
