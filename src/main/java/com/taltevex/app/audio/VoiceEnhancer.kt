package com.taltevex.app.audio

import okio.Path

/** Enhances a voice recording, reporting progress as it goes. */
interface VoiceEnhancer {
    /** Enhance with [strict] off. */
    suspend fun enhance(
        name: String,
        path: Path,
        samples: FloatArray,
        reference: FloatArray,
        onProgress: (Float) -> Unit,
    ): StemPair = enhance(name, path, samples, reference, false, onProgress)

    /** [reference] is the song's backing track, when there is one. */
    suspend fun enhance(
        name: String,
        path: Path,
        samples: FloatArray,
        reference: FloatArray,
        strict: Boolean,
        onProgress: (Float) -> Unit,
    ): StemPair
}
