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
            // A camera that failed to open ends the recording and is reported, but only if one is
            // still active.
            if (!player.prepare()) {
                if (takes.activeRecordingId != null) {
                    takes.activeRecordingId = null
                    onDone()
                }
                return
            }
            // Wait up to 8 s for the camera to run while the recording is active.
            withTimeoutOrNull(8000L) {
                // Polls every 30 ms; stops early once the recording ends.
                while (takes.activeRecordingId != null && !player.isSeekable) {
                    delay(30L)
                }
            }
        } finally {
            // Runs on every exit, including cancellation and timeout, so running never stays true.
            takes.running = false
        }
    }
}
