/*
 * Computes waveform peaks for a possibly null clip using the model's durationSec, wrapped as a
 * suspend function that takes a coroutine scope.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.VoiceClip
import kotlinx.coroutines.CoroutineScope

/** Builds the waveform samples for the clip. */
internal class SampleExtractor(private val clip: VoiceClip?, private val model: SingViewModel) : suspend (CoroutineScope) -> FloatArray? {
    override suspend fun invoke(scope: CoroutineScope): FloatArray? = WaveformUtils.buildPeaks(clip, model.durationSec)
}
