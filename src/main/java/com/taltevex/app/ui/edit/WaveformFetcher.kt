/*
 * Suspending block that requests the clip's waveform from the native engine and ignores the scope
 * it receives.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

internal class WaveformFetcher(private val clip: AudioClip) : suspend (CoroutineScope) -> FloatArray {
    /**
     * The count is duration times 50, truncated, plus one. For example, 2.5 s gives 126.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope): FloatArray =
        NativeEngine.waveform(clip.samples, 50, (clip.durationSeconds * 50).toInt() + 1)
}
