/*
 * Holds five fixed effect settings, each given positionally, and reduceToOctave, which
 * VoiceProcessor uses to fit a beat length into a short echo time.
 */
package com.taltevex.app.audio

/** Пять наборов настроек голосовой обработки. */
object VoicePresets {
    private val PRESETS: List<EffectSettings> = listOf(
        EffectSettings(75.0, 280.0, -2.5, 0.8, 3200.0, 3.0, 0.7, 0.0, 0.0, 0.0, 0.0, 0.0, -24.0, 2.0, 0.0, 0.0, 0.0),
        EffectSettings(110.0, 250.0, -3.0, 0.8, 4200.0, 3.0, 0.8, 9500.0, 5.0, 0.0, 0.0, 0.0, -24.0, 2.0, 0.0, 0.0, 0.0),
        EffectSettings(70.0, 220.0, 2.5, 0.7, 2800.0, -1.5, 0.8, 7500.0, -4.0, 0.0, 0.0, 0.35, -22.0, 2.0, 0.0, 0.0, 0.0),
        EffectSettings(75.0, 280.0, -2.5, 0.8, 3200.0, 3.0, 0.7, 0.0, 0.0, 0.0, 0.0, 0.0, -24.0, 2.0, 0.32, 0.35, 0.28),
        EffectSettings(75.0, 1500.0, 4.0, 1.0, 3200.0, 0.0, 0.7, 0.0, 0.0, 380.0, 3800.0, 0.8, -20.0, 4.0, 0.0, 0.0, 0.0),
    )

    val presets: List<EffectSettings>
        get() = PRESETS

    /**
     * Приводит долю такта в диапазон (0.25, 0.5] делением или умножением на 2;
     * без пригодной доли берёт время эха из настроек.
     */
    fun reduceToOctave(profile: EffectSettings, beat: Double): Double {
        // Tiny, zero, negative or non-finite beats fall back to the preset's echo time.
        if (beat <= 0.01 || !beat.isFinite()) {
            return profile.echoSeconds
        }
        var value = beat
        // Halving, then doubling keeps the result within (0.25, 0.5]: 1.2 becomes 0.3, and 0.1
        // becomes 0.4.
        while (value > 0.5) {
            value /= 2.0
        }
        while (value <= 0.25) {
            value *= 2.0
        }
        return value
    }
}
