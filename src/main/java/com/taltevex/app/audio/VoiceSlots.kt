package com.taltevex.app.audio

/** Pick a stable voice for [name]: keep their slot if they have one, else take the first free. */
fun assignVoice(voices: MutableMap<String, Int>, name: String): Int? =
    voices[name] ?: (0 until NativeEngine.MAX_VOICES).firstOrNull { it !in voices.values }?.also { voices[name] = it }

/** Reset a voice to its default state: silent, no presence, style 0, no stem. */
fun resetVoice(engine: NativeEngine?, voice: Int) {
    engine ?: return
    // Gain goes to zero first, so the voice is silent before its stem is replaced with an empty
    // one.
    engine.setVoiceGain(voice, 0f)
    engine.setVoicePresence(voice, 0f)
    engine.setVoiceStyle(voice, 0)
    engine.setVoice(voice, FloatArray(0), engine.sampleRate, DoubleArray(0))
}
