package com.taltevex.app.music

/**
 * GAME's five ONNX model paths, in catalogue order: encoder, segmenter, estimator, bd2dur and
 * dur2bd.
 */
class AudioInput(
    val firstModel: String,
    val secondModel: String,
    val thirdModel: String,
    val fourthModel: String,
    val fifthModel: String,
) {
    fun boundaryModel(): String = firstModel
    fun denoiseModel(): String = secondModel
    fun estimatorModel(): String = thirdModel
    fun durationModel(): String = fourthModel
    fun maskModel(): String = fifthModel
}

typealias TranscriptionModel = AudioInput
