package com.taltevex.app.ui.edit

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope
import okio.Path

/** Loads the piano sound at [path] into the engine. */
internal class PianoLoader(
    private val engine: NativeEngine,
    private val path: Path,
) : suspend (CoroutineScope) -> Int {
    /**
     * Returns the engine's Int result from loadPiano unchanged; the scope argument is unused.
     */
    override suspend fun invoke(scope: CoroutineScope): Int = engine.loadPiano(path)
}
