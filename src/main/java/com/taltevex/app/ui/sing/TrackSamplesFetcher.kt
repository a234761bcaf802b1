/*
 * Computes formant peaks for a voice clip using the view model's resonance, which is read when the
 * block runs rather than at construction.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.VoiceClip
import kotlinx.coroutines.CoroutineScope

internal class TrackSamplesFetcher(
    private val clip: VoiceClip,
    private val model: SingViewModel,
) : suspend (CoroutineScope) -> FloatArray {
    override suspend fun invoke(scope: CoroutineScope): FloatArray =
        buildFormantPeaks(clip, model.resonance)
}
