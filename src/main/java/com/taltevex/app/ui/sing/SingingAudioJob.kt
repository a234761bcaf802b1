/*
 * Loads a singing's voice as a clip by reading its stored bytes through the view model's takes and
 * decoding them.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.decodeRecording
import kotlinx.coroutines.CoroutineScope

/** Decodes a singing's stored voice bytes. */
internal class SingingAudioJob(
    private val vm: SingViewModel, private val s: Singing,
) : suspend (CoroutineScope) -> VoiceClip? {
    /**
     * The result is nullable, so callers must handle a missing clip.
     */
    override suspend fun invoke(scope: CoroutineScope): VoiceClip? =
        decodeRecording(vm.videoTakes.readVoiceBytes(s))
}
