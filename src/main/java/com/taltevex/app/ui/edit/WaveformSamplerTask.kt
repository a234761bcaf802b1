/*
 * Computes a clip's waveform through NativeEngine.waveform when invoked, with the same arguments
 * as WaveformSampler.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

internal class WaveformSamplerTask(private val clip: AudioClip) : suspend (CoroutineScope) -> FloatArray {
    /**
     * Truncation means a duration of 0.019 gives 0.95, cut to 0, so a count of 1.
     */
    override suspend fun invoke(scope: CoroutineScope): FloatArray =
        NativeEngine.waveform(clip.samples, 50, (clip.duration * 50).toInt() + 1)
}
