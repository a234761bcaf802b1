/*
 * Asks the native engine for a clip's waveform, passing 50 and a count of duration times 50,
 * truncated, plus one, so 2.5 gives 126.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

internal class SingViewModelLClosure(
    private val clip: AudioClip,
) : suspend (CoroutineScope) -> FloatArray {
    override suspend fun invoke(scope: CoroutineScope): FloatArray =
        NativeEngine.waveform(clip.samples, 50, (clip.duration * 50).toInt() + 1)
}
