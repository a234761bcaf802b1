package com.taltevex.app.audio

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Voice clean-up with an ONNX model (models/voiceclean.onnx) run through ONNX Runtime.
 */
class VoiceCleaner : FrameTransformer {
    // Lazy: the ORT environment and the model are loaded on first use, not when the
    // class is created.
    private val environment: OrtEnvironment by lazy { OrtEnvironment.getEnvironment() }
    /**
     * Read once and reused for every session; if loading throws, the next access tries again.
     */
    private val modelBytes: ByteArray by lazy { loadModelBytes() }

    override suspend fun transform(
        samples: FloatArray,
        sampleRate: Int,
        onProgress: (Float) -> Unit,
    ): FloatArray = withContext(Dispatchers.Default) {
        // Taken here so the callback checks this coroutine's job; with no Job, denoising is never
        // stopped early.
        val job = coroutineContext[Job]
        // A new session per call, closed afterwards, with a single intra-op thread.
        OrtSession.SessionOptions().use { options ->
            options.setIntraOpNumThreads(1)
            environment.createSession(modelBytes, options).use { session ->
                denoise(environment, session, samples, sampleRate, onProgress) {
                    // True once the job is cancelled or finished, which asks the denoiser to stop.
                    job != null && !job.isActive
                }
            }
        }
    }

    private fun loadModelBytes(): ByteArray {
        // The leading slash resolves the path from the classpath root.
        val stream = javaClass.getResourceAsStream("/models/voiceclean.onnx")
            ?: error("The voice clean-up model is missing from this build")
        return stream.use { it.readBytes() }
    }
}
