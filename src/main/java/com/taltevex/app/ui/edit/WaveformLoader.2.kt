/*
 * Builds waveform peaks for a voice clip. The model's peaks-per-second value is read when the
 * loader runs, not when it is constructed.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.VoiceClip2
import com.taltevex.app.ui.sing.WaveformUtils
import kotlinx.coroutines.CoroutineScope

internal class WaveformLoader(private val clip: VoiceClip2, private val model: EditorViewModel) : suspend CoroutineScope.() -> FloatArray {
    override suspend operator fun invoke(scope: CoroutineScope) = WaveformUtils.buildPeaks(clip, model.peaksPerSecond())
}
