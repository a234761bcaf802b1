/*
 * Opens the microphone for a NativeEngine on Dispatchers.Default, then either rolls back or
 * commits the sing view model's state. The enabled flag is cleared in a finally block, so it
 * resets even if opening throws or the coroutine is cancelled.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MicStartLambda(
    private val model: SingViewModel,
    private val engine: NativeEngine,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var micOk = false
        try {
            // MicStarter runs as the withContext block, and its Boolean result becomes micOk.
            micOk = withContext(Dispatchers.Default, MicStarter(engine))
        } finally {
            SingViewModel.setEnabled(model, false)
        }
        val stillValid = SingViewModel.isLoading(model) && model.uiState().selectedTake() == null
        // Backs out if the mic failed, the model now holds a different engine, it is already
        // loading with no take selected, or it is already finished.
        if (!micOk || SingViewModel.getEngine(model) !== engine ||
            stillValid || SingViewModel.isFinished(model)) {
            // Only a mic that actually opened is stopped.
            if (micOk) engine.micStop()
            if (!micOk) model.setStatusMessage("Could not open the microphone")
            SingViewModel.setPausedState(model, false)
            val take = model.uiState().selectedTake()
            if (take != null) SingViewModel.getSettings(model).scope
                .launch(Dispatchers.Main, block = TakesRefresher(model))
        } else {
            // Success path: remember the device, then mark the model loading, finished and
            // unpaused before flushing pending work.
            SingViewModel.getFileStore(model).rememberDevice(engine)
            SingViewModel.updateLoading(model, true)
            SingViewModel.updateFinished(model, true)
            SingViewModel.setPaused(model, false)
            SingViewModel.flushPending(model)
            val loopReady = model.isLoopEnabled() && model.hasLoopRange()
            if (loopReady) SingViewModel.resetSession(model)
        }
    }
}
