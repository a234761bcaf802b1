package com.taltevex.app.ui.sing

import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.decodeRecording
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.CoroutineScope

/** Loads the voice track's audio and decodes it into a clip. */
internal class TrackDecoder(private val model: SingViewModel, private val track: VoiceTrack) : suspend (CoroutineScope) -> VoiceClip? {
    /**
     * A null result from decoding is passed on as null rather than raised.
     */
    override suspend fun invoke(scope: CoroutineScope): VoiceClip? = decodeRecording(model.profileStore.encodeVoice(model.songKey, track))
}
