/*
 * Wraps the native engine's start call as a suspending function of a scope and returns its Boolean
 * result.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

internal class EngineStarter(
    private val engine: NativeEngine,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = engine.start()
}
