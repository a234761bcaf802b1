/*
 * Adds a stereo reverb tail to two output buffers from one mono input. Each sample passes a 25 ms
 * pre-delay and a band filter, then feeds eight parallel comb filters per channel whose sum runs
 * through four series all-pass stages; right-channel delays are 23 samples longer than the left
 * ones. All filter state lives in the instance, so successive blocks continue the same tail.
 */
package com.taltevex.app.audio

import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.max

/**
 * Ревербератор на гребенчатых и всепропускающих фильтрах: моно вход,
 * результат добавляется к левому и правому выходу.
 */
class Reverb(sampleRate: Int, private val amount: Float) {
    private val delayBuffer = FloatArray(max(1, (0.025 * sampleRate).toInt()))
    private var delayIndex = 0
    /**
     * One-pole coefficients; tankInput is the 7 kHz low-passed signal minus its 250 Hz low-pass, a
     * band roughly between the two.
     */
    private val slowToneCoefficient = exp(-2.0 * PI * 250.0 / sampleRate).toFloat()
    private val wetToneCoefficient = exp(-2.0 * PI * 7_000.0 / sampleRate).toFloat()
    private var wetToneState = 0.0f
    private var slowToneState = 0.0f

    /**
     * Comb lengths scale with the rate: at 48 000 Hz the first left comb has 1 214 samples and the
     * first right one 1 239.
     */
    private val combs = Array(2) { channel ->
        Array(8) { index ->
            CombFilter(((intArrayOf(1116, 1188, 1277, 1356, 1422, 1491, 1557, 1617)[index] +
                channel * 23) * (sampleRate / 44_100.0)).toInt()).apply {
                feedback = 0.854f
                damp = 0.2f
            }
        }
    }
    private val allPasses = Array(2) { channel ->
        Array(4) { index ->
            AllPassFilter(((intArrayOf(556, 441, 341, 225)[index] + channel * 23) *
                (sampleRate / 44_100.0)).toInt())
        }
    }

    fun process(input: FloatArray, outLeft: FloatArray, outRight: FloatArray) {
        // With no amount nothing is added and the pre-delay and filters do not advance.
        if (amount <= 0.0f) return
        // Amount 1 gives a wet gain of 0.027.
        val wetGain = amount * 0.6f * 3.0f * 0.015f
        val output = arrayOf(outLeft, outRight)
        for (i in input.indices) {
            val delayed = delayBuffer[delayIndex]
            delayBuffer[delayIndex] = input[i]
            delayIndex = (delayIndex + 1) % delayBuffer.size

            val preToneA = delayed + (wetToneState - delayed) * wetToneCoefficient
            wetToneState = preToneA
            val preToneB = preToneA + (slowToneState - preToneA) * slowToneCoefficient
            slowToneState = preToneB
            val tankInput = preToneA - preToneB
            for (channel in 0..1) {
                var wet = 0.0f
                combs[channel].forEach { wet += it.process(tankInput) }
                for (stage in allPasses[channel]) wet = stage.process(wet)
                // Adds to the outputs rather than replacing them; both must be at least as long as
                // input.
                output[channel][i] += wet * wetGain
            }
        }
    }

    private class CombFilter(size: Int) {
        private val buffer = FloatArray(max(1, size))
        private var index = 0
        var damp = 0.2f
        var feedback = 0.84f
        private var filterStore = 0.0f

        fun process(input: Float): Float {
            val output = buffer[index]
            // One-pole low-pass inside the feedback loop, so high frequencies die out faster than
            // low ones.
            filterStore = output * (1.0f - damp) + filterStore * damp
            buffer[index] = input + filterStore * feedback
            index = (index + 1) % buffer.size
            return output
        }
    }

    private class AllPassFilter(size: Int) {
        private val buffer = FloatArray(max(1, size))
        private var index = 0

        fun process(input: Float): Float {
            val output = buffer[index]
            // Fixed 0.5 feedback; returning output minus input completes the all-pass response.
            buffer[index] = input + output * 0.5f
            index = (index + 1) % buffer.size
            return output - input
        }
    }
}
