/*
 * Requests a native waveform of the clip's samples with 50 and a count of duration times 50,
 * truncated, plus one; a zero duration still asks for 1.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

internal class SingViewModelNClosure(
    private val clip: AudioClip,
) : suspend (CoroutineScope) -> FloatArray {
    override suspend fun invoke(scope: CoroutineScope): FloatArray =
        NativeEngine.waveform(clip.samples, 50, (clip.duration * 50).toInt() + 1)
}
