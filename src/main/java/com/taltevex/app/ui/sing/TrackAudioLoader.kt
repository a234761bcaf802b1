/*
 * Turns a voice track into a clip: the profile store encodes it for the song key, then the bytes
 * are decoded.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.decodeRecording
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.CoroutineScope

internal class TrackAudioLoader(
    private val vm: SingViewModel, private val track: VoiceTrack,
) : suspend (CoroutineScope) -> VoiceClip? {
    /**
     * Reads vm.songKey when invoked, not when constructed.
     */
    override suspend fun invoke(scope: CoroutineScope): VoiceClip? =
        decodeRecording(vm.profileStore.encodeVoice(vm.songKey, track))
}
