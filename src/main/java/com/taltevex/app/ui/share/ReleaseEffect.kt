package com.taltevex.app.ui.share

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * On disposal, resets the current frame on the background dispatcher under [mutex],
 * so it is never reset while another job samples it.
 */
class ReleaseEffect(
    private val mutex: Mutex,
    private val frameHolder: State<Sampler?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A fresh NonCancellable scope lets the reset finish after the composition that owned it
        // is gone; waiting on the lock cannot block dispose itself.
        CoroutineScope(Dispatchers.Default + NonCancellable)
            .launch {
                mutex.withLock {
                    // Reads the frame at the time the lock is taken, so a frame swapped in
                    // meanwhile is the one reset.
                    ChoiceCard.currentFrame(frameHolder)?.reset()
                }
            }
    }
}
