/*
 * A suspending function object that wraps each TensorData input as an OnnxTensor and runs the
 * session. It then copies each requested output into a map that keeps the order of outputNames.
 * Both the input tensors and the run result are closed before it returns.
 */
package com.taltevex.app.audio

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtSession
import com.taltevex.app.music.TensorData
import java.nio.FloatBuffer
import java.nio.LongBuffer
import kotlinx.coroutines.CoroutineScope

internal class TensorRunLambda(
    private val inputs: Map<String, TensorData>,
    private val session: OrtSession,
    private val outputNames: List<String>,
    private val runner: OnnxAudioRunner,
) : suspend (CoroutineScope) -> Map<String, Any> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, Any> {
        val tensors = LinkedHashMap<String, OnnxTensor>()
        for ((name, data) in inputs) {
            // Float data takes priority. When floats is null, longs must be non-null, or the !!
            // throws.
            tensors[name] = data.floats?.let { floats ->
                OnnxTensor.createTensor(
                    runner.environment,
                    FloatBuffer.wrap(floats),
                    data.shape,
                )
            } ?: OnnxTensor.createTensor(
                runner.environment,
                LongBuffer.wrap(data.longs!!),
                data.shape,
            )
        }
        return try {
            val result = session.run(tensors, outputNames.toSet())
            result.use {
                val out = LinkedHashMap<String, Any>()
                for (name in outputNames) {
                    // The value is read inside use, before the result is closed.
                    val value = result.get(name).get().value
                    out[name] = value
                }
                out
            }
        } finally {
            // The input tensors are closed in finally, so they are released even when run or
            // output lookup throws.
            tensors.values.forEach { it.close() }
        }
    }
}
