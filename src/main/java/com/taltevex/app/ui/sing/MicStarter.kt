/*
 * Wraps the engine's mic start as a suspend body, so it can be launched as a coroutine that
 * returns the engine's result.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

/** Runs [NativeEngine.micStart]. */
internal class MicStarter(private val engine: NativeEngine) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = engine.micStart()
}
