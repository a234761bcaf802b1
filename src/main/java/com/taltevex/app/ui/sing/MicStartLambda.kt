/*
 * A suspending lambda class that ignores its scope and returns the engine's micStart result.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

internal class MicStartLambda(private val engine: NativeEngine) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = engine.micStart()
}
