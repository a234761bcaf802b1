/*
 * Adapts a FrameTransformer into a suspend function type so effects can be applied with progress
 * reporting.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.FrameTransformer

/** Runs the effect transformer. */
internal class AudioEffectRunner(private val channel: FrameTransformer) : suspend (FloatArray, Int, (Float) -> Unit) -> FloatArray {
    /**
     * Passes the samples, the frame count and the progress callback straight to transform.
     */
    override suspend fun invoke(samples: FloatArray, frames: Int, onProgress: (Float) -> Unit): FloatArray = channel.transform(samples, frames, onProgress)
}
