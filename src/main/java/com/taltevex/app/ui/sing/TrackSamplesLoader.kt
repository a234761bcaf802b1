/*
 * Returns buildFormantPeaks for its clip and the model's resonance, which is read at invocation
 * rather than when the block is built.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.VoiceClip
import kotlinx.coroutines.CoroutineScope

internal class TrackSamplesLoader(
    private val clip: VoiceClip,
    private val model: SingViewModel,
) : suspend (CoroutineScope) -> FloatArray {
    override suspend fun invoke(scope: CoroutineScope): FloatArray =
        buildFormantPeaks(clip, model.resonance)
}
