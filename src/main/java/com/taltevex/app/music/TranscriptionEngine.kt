package com.taltevex.app.music

import com.taltevex.app.model.Note

// Платформен мост към моделите за транскрипция.
interface TranscriptionEngine {
    // зареждане/освобождаване на модел; по подразбиране нищо не правят
    suspend fun loadModel(modelName: String) {}
    suspend fun unloadModel() {}

    /**
     * Implementations must provide this; there is no default.
     */
    suspend fun decodeFrames(features: FloatArray): Pair<Array<FloatArray>, Array<FloatArray>>

    suspend fun encodeAudio(modelName: String, audio: FloatArray): Pair<Array<FloatArray>, FloatArray>

    suspend fun decodeTokens(modelName: String, spk: String, features: FloatArray): IntArray {
        // The default throws IllegalStateException; only engines with that model override it.
        error("YourMT3+ is not on this device")
    }
    // един изход от runPipeline; липсващ ключ хвърля NoSuchElementException
    suspend fun runPipelineSingle(modelName: String, nodeTensors: Map<String, TensorData>, nodeName: String): Any {
        // getValue throws if the pipeline did not return the requested node.
        return runPipeline(modelName, nodeTensors, listOf(nodeName)).getValue(nodeName)
    }
    suspend fun runPipeline(
        modelName: String,
        nodeTensors: Map<String, TensorData>,
        returnNames: List<String>
    ): Map<String, Any>

    // без наличен модел на устройството — грешка
    suspend fun extractNotes(model: AudioInput, audio: FloatArray, languageId: Long, progress: (Float) -> Unit): List<Note> {
        // The default throws IllegalStateException unless the engine overrides it.
        error("GAME is not on this device")
    }

    suspend fun detectPitch(audio: FloatArray, minFrequency: Float, maxFrequency: Float): Pair<FloatArray, FloatArray>
}
