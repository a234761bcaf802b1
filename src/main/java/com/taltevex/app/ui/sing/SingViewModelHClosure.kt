package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Polls every 30 ms until playback, the pending performance job and the live session have all stopped. */
internal class SingViewModelHClosure(private val model: SingViewModel) : suspend (CoroutineScope) -> Unit {
    /**
     * Returns only when all three stop in the same check; loops forever if any never stops, so
     * callers should bound it with a timeout or cancellation.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            // A null performing job counts as stopped, as does one that is complete or cancelled.
            if (!model.playing && model.performing?.isActive != true && !model.liveRunning) return
            delay(30)
        }
    }
}
