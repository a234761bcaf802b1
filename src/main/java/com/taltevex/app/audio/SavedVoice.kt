package com.taltevex.app.audio

/** Голосовая дорожка с частотой дискретизации и границами сегментов. */
class SavedVoice(
    val samples: FloatArray,
    val sampleRate: Int,
    val clock: DoubleArray,
)
