/*
 * Builds a clip's waveform through the native engine as a suspend action.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

internal class WaveformLoader2(private val clip: AudioClip) : suspend (CoroutineScope) -> FloatArray {
    // 50 waveform points per second of audio.
    override suspend fun invoke(scope: CoroutineScope): FloatArray {
        return NativeEngine.waveform(
            clip.samples(),
            50,
            (clip.duration() * 50).toInt() + 1
        )
    }
}
