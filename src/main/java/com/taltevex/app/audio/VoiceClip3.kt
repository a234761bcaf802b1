package com.taltevex.app.audio

/** Голосовая дорожка с частотой дискретизации и границами сегментов. */
class VoiceClip3(
    val voice: FloatArray,
    val sampleRate: Int,
    val segments: DoubleArray,
)
