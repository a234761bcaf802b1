package com.taltevex.app.audio

/**
 * Voice-cleaning settings: [hard] asks for the hard clean, [strength] how strong
 * the cleaning is, [timing] how much timing correction to apply, [reach] how far it may reach.
 */
data class Tuning(
    val hard: Boolean,
    val strength: Float,
    val timing: Float = 0f,
    val reach: Double = 0.25,
) {
    /** Whether any cleaning is asked for. */
    fun cleans(): Boolean = hard || strength > 0f

    /** Whether cleaning or timing correction is asked for. */
    fun isActive(): Boolean = cleans() || timing > 0f
}
