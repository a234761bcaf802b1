/*
 * Measures recording latency by finding a known chirp in a recording. createChirp builds the test
 * sound; analyzeRecording rebuilds the same chirp at the recording's rate, thins both signals, and
 * for each expected beat time slides the chirp over a window of the recording, scoring normalized
 * correlation. Offsets in milliseconds are kept for strong matches, checked for count and spread,
 * and their median becomes the reported delay.
 */
package com.taltevex.app.audio

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

object DelayAnalyzer {
    /**
     * A 40 ms rising sweep: the phase derivative gives 650 + 38 750·t Hz, so it runs from 650 Hz
     * to 2 200 Hz under a sine-squared window with peak amplitude 0.16; at 48 000 Hz it has 1 920
     * samples.
     */
    fun createChirp(sampleRate: Int): FloatArray {
        val length = (0.04 * sampleRate).roundToInt()
        val signal = FloatArray(length)
        for (i in signal.indices) {
            val time = i.toDouble() / sampleRate
            val window = sin(PI * i / (signal.size - 1)).pow(2)
            val phase = 2.0 * PI * (650.0 * time + 19_375.0 * time * time)
            signal[i] = (0.16 * window * sin(phase)).toFloat()
        }
        return signal
    }

    /** Моменты тестовых щелчков в секундах. */
    fun testBeatTimes(): List<Double> = List(5) { 1.0 + it * 1.8 }

    /**
     * @param beatTimes моменты щелчков, от которых ведётся отсчёт.
     * @throws AudioException если сигнал не найден или разброс выше 20 мс.
     */
    fun analyzeRecording(samples: FloatArray, sampleRate: Int, beatTimes: List<Double>): RecordingDelay {
        // Keeps every downsample-th sample to bring the rate near 6 kHz: 48 000 Hz gives a factor
        // of 8 and 6 000 Hz, while 44 100 Hz gives 7 and 6 300 Hz.
        val downsample = max(1, sampleRate / 6_000)
        val reducedRate = sampleRate.toDouble() / downsample
        val chirp = createChirp(sampleRate)
        val reducedChirp = FloatArray(chirp.size / downsample) { chirp[it * downsample] }
        val reducedRecording = FloatArray(samples.size / downsample) { samples[it * downsample] }

        // Prefix sums of squares, so the energy of any chirp-length stretch is a single
        // subtraction inside the search loop.
        val recordingSquares = DoubleArray(reducedRecording.size + 1)
        for (i in reducedRecording.indices) {
            recordingSquares[i + 1] = recordingSquares[i] + reducedRecording[i] * reducedRecording[i]
        }
        var chirpEnergy = 0.0
        for (value in reducedChirp) {
            chirpEnergy += value * value
        }

        val results = ArrayList<Double>()
        for (beatTime in beatTimes) {
            // Searches from 200 ms before the beat to 1.5 s after it, clamped so the chirp still
            // fits in the recording: beat 1.0 s at 6 000 Hz scans offsets 4 800 to 15 000.
            val windowStart = max(0, ((beatTime - 0.200) * reducedRate).roundToInt())
            val windowEnd = min(reducedRecording.size - reducedChirp.size, windowStart + (1.700 * reducedRate).toInt())
            var bestScore = 0.0
            var bestIndex = windowStart
            for (offset in windowStart..windowEnd) {
                val localEnergy = recordingSquares[offset + reducedChirp.size] - recordingSquares[offset]
                // Near-silent stretches are skipped so the score never divides by a tiny energy.
                if (localEnergy < reducedChirp.size * 1.0e-8) {
                    continue
                }
                var correlation = 0.0
                for (i in reducedChirp.indices) {
                    correlation += reducedChirp[i] * reducedRecording[offset + i]
                }
                // Normalized correlation lies in 0..1; the absolute value lets an inverted chirp
                // match as well.
                val score = abs(correlation) / sqrt(chirpEnergy * localEnergy)
                if (score > bestScore) {
                    bestScore = score
                    bestIndex = offset
                }
            }
            // A beat counts only with a score of at least 0.45; a best offset of 6 900 at 6 000 Hz
            // for beat 1.0 s gives 150 ms.
            if (bestScore >= 0.45) {
                results += (bestIndex / reducedRate - beatTime) * 1000.0
            }
        }
        if (results.size < 4) {
            throw AudioException("The test sounds were not heard clearly. Hold one earpiece close to the microphone, make the room quiet and try again.")
        }
        // Sorting gives the spread as max minus min and the median at index size / 2, the upper
        // middle for an even count.
        results.sort()
        val spread = results.last() - results.first()
        if (spread > 20.0) {
            throw AudioException("The timing varies too much (by ${spread.roundToInt()} ms): Bluetooth or the device's processing may be changing it. Try again, or with wired headphones; nothing was saved.")
        }
        return RecordingDelay(results[results.size / 2].roundToInt(), spread.roundToInt(), results.size)
    }
}
