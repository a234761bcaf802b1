/*
 * Carries five model name strings together as one object.
 */
package com.taltevex.app.music

class TensorNames(
    val f0Model: String,
    val melModel: String,
    val onsetModel: String,
    val boundaryModel: String,
    val pitchModel: String,
)
