/*
 * Wraps one voice track as a suspend renderer of position and tempo, passing its captured song,
 * singing, key, title and clip to the view model's renderTrackAudio on each call.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.audio.VoiceSource
import com.taltevex.app.model.Song

internal class SingingLambda(
    private val model: SingViewModel,
    private val song: Song,
    private val singing: Singing,
    private val key: String,
    private val title: String,
    private val clip: VoiceSource,
) : suspend (Double, Double) -> PcmAudio {
    override suspend fun invoke(position: Double, tempo: Double): PcmAudio {
        return model.renderTrackAudio(song, singing, key, title, clip, position, tempo)
    }
}
