package com.taltevex.app.ui.share

import com.taltevex.app.audio.AudioSource
import com.taltevex.app.audio.PcmAudio

/** An audio source with its options. */
class AudioClip(
    val audio: AudioSource,
    val looping: Boolean,
    /** Optional suspending producer called with two times. */
    val callback: (suspend (Double, Double) -> PcmAudio)? = null,
    val volume: Float = 0f,
    val startIndex: Int = 0,
    val duration: Double = 0.0
)
