/*
 * Wraps renderDominant for one clip as a suspending function value, so callers can run it like a
 * lambda; the scope goes unused.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.VoiceClip2
import com.taltevex.app.audio.renderDominant
import kotlinx.coroutines.CoroutineScope

/** Computes the loudness envelope of [clip]. */
internal class LoudnessAnalyzer(
    private val clip: VoiceClip2,
) : suspend (CoroutineScope) -> Pair<FloatArray, Double> {

    override suspend fun invoke(scope: CoroutineScope): Pair<FloatArray, Double> = renderDominant(clip)
}
