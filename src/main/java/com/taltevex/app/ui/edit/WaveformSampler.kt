/*
 * Builds the clip's waveform only when invoked; the scope is unused.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

/** Downsamples decoded audio into waveform amplitudes. */
internal class WaveformSampler(private val clip: AudioClip) : suspend (CoroutineScope) -> FloatArray {
    /**
     * The count is duration times 50, truncated, plus one: a duration of 2.5 gives 126, and 0
     * still gives 1.
     */
    override suspend fun invoke(scope: CoroutineScope): FloatArray =
        NativeEngine.waveform(clip.samples, 50, (clip.duration * 50).toInt() + 1)
}
