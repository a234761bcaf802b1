package com.taltevex.app.ui.sing

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/** Waits for the engine to stop, then stops video and playback if still recording on that engine. */
internal class EngineStopWatcher(
    private val stopped: Deferred<Unit>, private val vm: SingViewModel, private val engine: NativeEngine,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        stopped.await()
        // Skips if recording ended or a different engine replaced this one.
        if (!vm.recording || vm.engine !== engine) return
        // Video is stopped before playback is toggled.
        vm.stopVideoRecording(false)
        vm.togglePlayback()
    }
}
