/*
 * Suspends until the request's deferred voice clip completes and returns it; the scope argument
 * goes unused.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.VoiceClip
import kotlinx.coroutines.CoroutineScope

internal class AwaitTrackEngine(
    private val request: SingViewModel.SingRequest,
) : suspend (CoroutineScope) -> VoiceClip {
    override suspend fun invoke(scope: CoroutineScope): VoiceClip = request.deferred.await()
}
