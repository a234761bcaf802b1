package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits while playback is on and the video, mic cut, or pending work are still busy. */
internal class PlaybackWatchdog(private val vm: SingViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Polls every 30 ms and returns as soon as playback stops, even if work is still pending.
        while (vm.isPlaying &&
            (vm.videoTakes.finalizing || vm.micCutPending ||
                vm.pendingSubmit || vm.pendingTrack)
        ) delay(30)
    }
}
