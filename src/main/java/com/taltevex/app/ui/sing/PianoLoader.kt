/*
 * Passes the stored path to the native engine's loadPiano inside a suspending block and returns
 * the engine's integer result unchanged.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope
import okio.Path

internal class PianoLoader(
    private val engine: NativeEngine,
    private val wav: Path,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int = engine.loadPiano(wav)
}
