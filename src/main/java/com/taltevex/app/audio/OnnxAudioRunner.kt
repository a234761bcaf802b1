/*
 * Runs ONNX Runtime models behind the TranscriptionEngine calls: pitch tracking, frame and onset
 * decoding, greedy token decoding, audio encoding, generic pipelines and note extraction. Every
 * call first gets a session from one shared cache keyed by model name, under a mutex, and only
 * then moves to Dispatchers.Default for inference. loadSession builds sessions from bytes returned
 * by modelReader, while acquireSession reloads an entry whenever no file exists at its name. Both
 * use the same map, so a name cached by one path is returned by the other. Each tensor and result
 * is closed by use blocks once its outputs have been read.
 */
package com.taltevex.app.audio

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import com.taltevex.app.model.Note
import com.taltevex.app.music.AudioInput
import com.taltevex.app.music.TensorData
import com.taltevex.app.music.TranscriptionEngine
import java.io.File
import java.nio.FloatBuffer
import java.nio.LongBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * modelReader turns a model name into raw model bytes and is only used by loadSession.
 */
class OnnxAudioRunner(private val modelReader: suspend (String) -> ByteArray) : TranscriptionEngine {

    internal val environment: OrtEnvironment by lazy { createEnvironment() }
    /**
     * HashMap is not thread-safe, so every read and write of this map happens inside
     * mutex.withLock.
     */
    private val sessions = HashMap<String, OrtSession>()
    private val mutex = Mutex()

    // Bundled models are read once through modelReader and stay cached.
    internal suspend fun loadSession(name: String): OrtSession = mutex.withLock {
        // On a cache miss, modelReader runs and the session is built while the mutex is held, so
        // other session lookups wait. The options object is closed once the session exists.
        sessions[name] ?: OrtSession.SessionOptions().use { options ->
            environment.createSession(modelReader(name), options)
        }.also { sessions[name] = it }
    }

    override suspend fun detectPitch(
        audio: FloatArray,
        minFrequency: Float,
        maxFrequency: Float,
    ): Pair<FloatArray, FloatArray> {
        // The session is fetched before switching dispatchers, so any model loading happens on the
        // caller's context.
        val session = loadSession("swiftf0")
        return withContext(Dispatchers.Default) {
            // Audio is passed as a [1, N] tensor, and the two frequency bounds as scalar tensors
            // under the names fmin and fmax.
            OnnxTensor.createTensor(environment, FloatBuffer.wrap(audio), longArrayOf(1, audio.size.toLong())).use { tensor ->
                OnnxTensor.createTensor(environment, minFrequency).use { fmin ->
                    OnnxTensor.createTensor(environment, maxFrequency).use { fmax ->
                        session.run(mapOf("audio" to tensor, "fmin" to fmin, "fmax" to fmax)).use { result ->
                            val pitch = getFloatOutput(result["pitch"].get().value)
                            Pair(pitch, getFloatOutput(result["confidence"].get().value))
                        }
                    }
                }
            }
        }
    }

    override suspend fun decodeFrames(audio: FloatArray): Pair<Array<FloatArray>, Array<FloatArray>> {
        val session = loadSession("basicpitch")
        return withContext(Dispatchers.Default) {
            // This model takes a [1, N, 1] input, and it is bound to the session's first input
            // name rather than a fixed name.
            OnnxTensor.createTensor(environment, FloatBuffer.wrap(audio), longArrayOf(1, audio.size.toLong(), 1)).use { tensor ->
                val inputName = session.inputNames.first()
                session.run(mapOf(inputName to tensor)).use { result ->
                    @Suppress("UNCHECKED_CAST")
                    val frames = result["StatefulPartitionedCall:1"].get().value as Array<Array<FloatArray>>
                    @Suppress("UNCHECKED_CAST")
                    val onsets = result["StatefulPartitionedCall:2"].get().value as Array<Array<FloatArray>>
                    // Index 0 drops the batch dimension from each 3-D output, which leaves two 2-D
                    // arrays.
                    Pair(frames[0], onsets[0])
                }
            }
        }
    }

    override suspend fun decodeTokens(modelName: String, tokensName: String, mel: FloatArray): IntArray {
        val encoder = acquireSession(modelName)
        val decoder = acquireSession(tokensName)
        return withContext(Dispatchers.Default) {
            // The mel values go in as a [1, 1, M] tensor.
            OnnxTensor.createTensor(environment, FloatBuffer.wrap(mel), longArrayOf(1, 1, mel.size.toLong())).use { tensor ->
                encoder.run(mapOf("audio" to tensor)).use { encoded ->
                    val crossKv = encoded["cross_kv"].get() as OnnxTensor
                    val tokens = ArrayList<Int>(256)
                    // A dimension of 0 makes the starting past state hold 8*2*1*6*0*64 = 0
                    // elements, which matches the empty buffer.
                    var state = OnnxTensor.createTensor(
                        environment,
                        FloatBuffer.allocate(0),
                        longArrayOf(8, 2, 1, 6, 0, 64),
                    )
                    var result: OrtSession.Result? = null
                    try {
                        // Greedy decoding; token 1 ends the sequence after the first step.
                        var token = 0L
                        for (step in 0 until 256) {
                            val inputIds = OnnxTensor.createTensor(
                                environment,
                                LongBuffer.wrap(longArrayOf(token)),
                                longArrayOf(1, 1),
                            )
                            val output = inputIds.use { input ->
                                decoder.run(
                                    mapOf(
                                        "input_ids" to input,
                                        "past_kv" to state,
                                        "cross_kv" to crossKv,
                                    )
                                )
                            }
                            // The previous state is released only after the run that consumed it.
                            // On the first step that state is the standalone empty tensor. Later
                            // it is owned by the prior result, so closing that result frees it.
                            val previous = result
                            if (previous == null) state.close() else previous.close()
                            result = output
                            // present_kv is owned by output and stays valid until output is closed
                            // at the next step or in finally.
                            state = output.get("present_kv").get() as OnnxTensor
                            @Suppress("UNCHECKED_CAST")
                            val logits = output["logits"].get().value as Array<FloatArray>
                            val values = logits[0]
                            // Takes the argmax, and ties keep the lower index. For example, logits
                            // [0.1, 0.5, 0.5] give 1.
                            val best = (1 until values.size).fold(0) { acc, index -> if (values[index] > values[acc]) index else acc }
                            token = best.toLong()
                            tokens.add(best)
                            // The end token is added before the break, so it appears in the
                            // returned array. At most 256 tokens are produced.
                            if (step > 0 && best == 1) break
                        }
                    } finally {
                        val last = result
                        // Closes whichever object still owns the current state, even if a run
                        // threw.
                        if (last == null) state.close() else last.close()
                    }
                    tokens.toIntArray()
                }
            }
        }
    }

    // Sessions whose model file has gone missing are closed and loaded again.
    internal suspend fun acquireSession(name: String, transient: Boolean = false): OrtSession = mutex.withLock {
        val cached = sessions[name]
        // A name with no file at that path is closed and loaded again on each call.
        if (cached == null || !File(name).exists()) {
            sessions.remove(name)?.close()
            // Loading runs on Dispatchers.IO while the mutex is still held, and the new session
            // replaces the cache entry.
            withContext(Dispatchers.IO, SessionLoadLambda(transient, this, name)).also { sessions[name] = it }
        } else {
            cached
        }
    }

    override suspend fun loadModel(name: String) {
        mutex.withLock {
            // Only drops and closes any cached session, so the next lookup of this name loads it
            // fresh.
            sessions.remove(name)?.close()
        }
    }

    // Closes every session that was loaded from a file path.
    override suspend fun unloadModel() = mutex.withLock {
        // filter copies the keys into a list first, so removing entries does not modify the key
        // set being iterated.
        sessions.keys.filter { it.contains('/') || it.contains('\\') }.forEach { cached ->
            sessions.remove(cached)?.close()
        }
    }

    override suspend fun encodeAudio(name: String, waveform: FloatArray): Pair<Array<FloatArray>, FloatArray> {
        val session = acquireSession(name)
        return withContext(Dispatchers.Default) {
            OnnxTensor.createTensor(environment, FloatBuffer.wrap(waveform), longArrayOf(1, waveform.size.toLong())).use { tensor ->
                session.run(mapOf("waveform" to tensor)).use { result ->
                    @Suppress("UNCHECKED_CAST")
                    val probs = result["probs"].get().value as Array<Array<FloatArray>>
                    // The probs output loses its batch dimension, while bounds is passed through
                    // getFloatOutput.
                    val offsets = result.get("bounds").get().value
                    Pair(probs[0], getFloatOutput(offsets))
                }
            }
        }
    }

    override suspend fun runPipeline(
        name: String,
        tensorData: Map<String, TensorData>,
        outputNames: List<String>,
    ): Map<String, Any> {
        val session = acquireSession(name)
        // The run is handed to a TensorRunLambda built from the inputs, session, output names and
        // this runner.
        return withContext(Dispatchers.Default, TensorRunLambda(tensorData, session, outputNames, this))
    }

    override suspend fun extractNotes(
        audio: AudioInput,
        mixed: FloatArray,
        sampleRate: Long,
        onProgress: (Float) -> Unit,
    ): List<Note> = segment(
        env = environment,
        input = audio,
        samples = mixed,
        languageId = sampleRate,
        onProgress = onProgress,
        loadSession = { name -> acquireSession(name, transient = true) },
    )

    companion object {
        // OrtEnvironment.getEnvironment returns the process-wide shared environment.
        private fun createEnvironment(): OrtEnvironment = OrtEnvironment.getEnvironment()
    }
}
