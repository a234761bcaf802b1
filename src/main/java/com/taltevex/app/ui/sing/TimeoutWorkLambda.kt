package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

internal class TimeoutWorkLambda(
    private val player: PlaybackController,
    private val takes: VideoTakes,
    private val onDone: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A take that failed to load is cleared and reported, but only if one is still on
            // screen.
            if (!player.isLoaded()) {
                if (takes.recordingId != null) {
                    takes.previewRunId = null
                    onDone()
                }
                return
            }
            // Wait up to 8 s for the player to become seekable while a take is on screen.
            withTimeoutOrNull(8000L) {
                // Polls every 30 ms; stops early once the take leaves the screen.
                while (takes.recordingId != null && !player.isSeekable()) {
                    delay(30L)
                }
            }
        } finally {
            // Runs on every exit, including cancellation and timeout, so running never stays true.
            takes.running = false
        }
    }
}
