/*
 * Loads ONNX audio models and unpacks their outputs. createModelLoader gives an OnnxAudioRunner a
 * function that reads bundled model bytes by name. createSession opens a session either from a
 * plain path or, for .hnm files, from a native buffer. getFloatOutput turns a raw output value
 * into a FloatArray.
 */
@file:JvmName("OnnxSessions")

package com.taltevex.app.audio

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import com.taltevex.app.music.TranscriptionEngine

fun createModelLoader(): TranscriptionEngine = OnnxAudioRunner { name: String ->
    val stream = OnnxAudioRunner::class.java.getResourceAsStream("/models/$name.onnx")
        ?: error("The $name model is missing from the app")
    stream.use { it.readBytes() }
}

fun createSession(environment: OrtEnvironment, modelPath: String, options: OrtSession.SessionOptions): OrtSession {
    if (!modelPath.endsWith(".hnm")) {
        return environment.createSession(modelPath, options)
    }
    // .hnm models are decrypted into a natively allocated buffer before loading
    val size = NativeEngine.nativeModelSize(modelPath)
    // A size of zero or below, or one above Int.MAX_VALUE, fails with IllegalArgumentException
    // before any memory is allocated.
    if (size !in 1..Int.MAX_VALUE) require(false) { "This model file is damaged; download it again (Plugins)" }
    val buffer = NativeEngine.nativeModelAllocate(size)
        ?: throw OutOfMemoryError("Not enough memory to open this model")
    try {
        NativeEngine.nativeModelDecrypt(modelPath, buffer)
        return environment.createSession(buffer, options)
    } finally {
        // This runs in finally, so the native buffer is released whether decryption and session
        // creation succeed or throw.
        NativeEngine.nativeModelFree(buffer)
    }
}

fun getFloatOutput(value: Any?): FloatArray = toFloatArray(value)

private fun toFloatArray(value: Any?): FloatArray {
    // Only element 0 of the outer array is read, so [[0.5, 1.0]] as a DoubleArray becomes floats
    // [0.5, 1.0].
    return when (val v = (value!! as Array<*>)[0]) {
        is FloatArray -> v
        is DoubleArray -> FloatArray(v.size) { i -> v[i].toFloat() }
        else -> error("Unexpected model output: ${v?.javaClass}")
    }
}
