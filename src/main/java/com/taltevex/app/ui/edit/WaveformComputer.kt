/*
 * Builds a waveform array from the clip's samples through NativeEngine. Its last argument is the
 * duration times 50, truncated, plus one, so 2.5 seconds gives 126.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

internal class WaveformComputer(private val clip: AudioClip) : suspend CoroutineScope.() -> FloatArray {
    override suspend operator fun invoke(scope: CoroutineScope) =
        NativeEngine.waveform(clip.samples, 50, (clip.duration * 50).toInt() + 1)
}
