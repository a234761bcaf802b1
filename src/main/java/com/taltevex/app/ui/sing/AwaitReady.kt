package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Suspends until [playback] reports a non-null [PlaybackController.status],
 * polling every 15 ms, and then returns `true`.
 */
internal class AwaitReady(private val playback: PlaybackController) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Never returns while status stays null; only cancellation of the caller ends the wait.
        while (playback.status == null) {
            delay(15)
        }
        return true
    }
}
