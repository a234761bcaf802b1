/*
 * Holds a named audio input, its gain and a suspending PCM loader.
 */
package com.taltevex.app.audio

class AudioSource(
    private val id: String,
    val name: String,
    val gain: Float,

    val load: suspend () -> PcmAudio
)
