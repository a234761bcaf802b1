/*
 * Starts the microphone when invoked with a coroutine scope, ignores that scope, and returns
 * engine.micStart()'s Boolean.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.CoroutineScope

/** 在协程中启动麦克风，返回 [NativeEngine.micStart] 的结果。 */
internal class AkAClosure(
    private val engine: NativeEngine,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        engine.micStart()
}
