/*
 * A suspending function object that builds session options, adds thread settings when useThreads
 * is set, and opens a session through createSession with the runner's environment. The options are
 * closed once the call returns.
 */
package com.taltevex.app.audio

import ai.onnxruntime.OrtSession
import kotlinx.coroutines.CoroutineScope

internal class SessionLoadLambda(
    private val useThreads: Boolean,
    private val runner: OnnxAudioRunner,
    private val path: String,
) : suspend (CoroutineScope) -> OrtSession {
    override suspend fun invoke(scope: CoroutineScope): OrtSession = OrtSession.SessionOptions().use { so ->
        if (useThreads) {
            // This uses 4 intra-op threads and 1 inter-op thread with the CPU arena allocator off.
            // Without useThreads, ONNX Runtime's default options apply.
            so.setIntraOpNumThreads(4)
            so.setInterOpNumThreads(1)
            so.setCPUArenaAllocator(false)
        }
        createSession(runner.environment, path, so)
    }
}
