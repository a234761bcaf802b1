/*
 * Wraps readChannels of one clip as a suspending function value that returns its two channel
 * arrays; the scope goes unused.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.AudioClip
import kotlinx.coroutines.CoroutineScope

/** Reads both channels of [clip]. */
internal class WaveformLoader(
    private val clip: AudioClip,
) : suspend (CoroutineScope) -> Pair<FloatArray, FloatArray> {

    override suspend fun invoke(scope: CoroutineScope): Pair<FloatArray, FloatArray> = clip.readChannels()
}
