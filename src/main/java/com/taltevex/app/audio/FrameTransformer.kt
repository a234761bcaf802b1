package com.taltevex.app.audio

/** Transforms a whole signal, reporting progress as it goes. */
interface FrameTransformer {
    /** Transform [samples] recorded at [sampleRate]. */
    suspend fun transform(
        samples: FloatArray,
        sampleRate: Int,
        onProgress: (Float) -> Unit,
    ): FloatArray
}
