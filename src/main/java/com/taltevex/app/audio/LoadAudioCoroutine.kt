package com.taltevex.app.audio

import kotlinx.coroutines.CoroutineScope

/**
 * The scope argument is ignored, so loading runs in whatever coroutine invokes this and is not
 * tied to the scope.
 */
internal class LoadAudioCoroutine(
    private val player: AudioPlayer,
    private val path: String,
) : suspend (CoroutineScope) -> AudioClip? {
    // Loads the clip at the given path through the player
    override suspend fun invoke(scope: CoroutineScope): AudioClip? =
        player.loadPcm(path)
}
