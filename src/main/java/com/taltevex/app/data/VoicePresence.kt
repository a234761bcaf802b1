/*
 * Holds the serializable voice presence and pitch/timing settings and turns them into an effective
 * presence level and an optional Tuning. sanitized clamps loaded values back into the ranges the
 * getters expect.
 */
package com.taltevex.app.data

import com.taltevex.app.audio.Tuning
import com.taltevex.app.audio.VoicePresets
import kotlinx.serialization.Serializable

@Serializable
data class VoicePresence(
    val on: Boolean = false,
    val amount: Float = 0.5f,
    val style: Int = 0,
    val tune: Int = 0,
    val tuneAmount: Float = 0.7f,
    val clean: Boolean = false,
    val time: Boolean = false,
    val timeAmount: Float = 0.7f,
) {
    /** Presence amount that applies, or 0 when presence is switched off. */
    val effective: Float
        get() = if (on) amount else 0f

    /** Pitch/Time tuning derived from the knobs (amount 0..1), or null when it does nothing. Ignores `on`. */
    val tuning: Tuning?
        get() {
            // Timing uses timeAmount only while time is enabled, so time=false with timeAmount=0.7
            // yields timing 0.
            val time = if (time) timeAmount else 0f
            val t = when (tune) {
                TUNE_NATURAL -> Tuning(hard = false, strength = tuneAmount, timing = time)
                // Autotune forces hard mode at full strength and ignores tuneAmount; only natural
                // mode uses the knob.
                TUNE_AUTOTUNE -> Tuning(hard = true, strength = 1f, timing = time)
                else -> Tuning(false, 0f, time) // As-sung: no pitch work
            }
            return t.takeIf { it.isActive() }
        }

    companion object {
        const val TUNE_AS_SUNG = 0
        const val TUNE_NATURAL = 1
        const val TUNE_AUTOTUNE = 2
    }

    /**
     * Non-finite floats fall back to their constructor defaults, and tune is clamped to the three
     * TUNE_ codes, so 5 becomes TUNE_AUTOTUNE. Style is clamped to a valid preset index, and the
     * boolean flags are kept as they are.
     */
    fun sanitized(): VoicePresence = copy(
        amount = if (amount.isFinite()) amount.coerceIn(0f, 1f) else 0.5f,
        style = style.coerceIn(0, VoicePresets.presets.lastIndex),
        tune = tune.coerceIn(0, 2),
        tuneAmount = if (tuneAmount.isFinite()) tuneAmount.coerceIn(0f, 1f) else 0.7f,
        timeAmount = if (timeAmount.isFinite()) timeAmount.coerceIn(0f, 1f) else 0.7f,
    )
}
