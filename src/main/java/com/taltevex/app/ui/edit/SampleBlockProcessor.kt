/*
 * Adapts a FrameTransformer to a suspend function type, passing block, offset and progress
 * callback straight through and returning its array.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.FrameTransformer

internal class SampleBlockProcessor(private val transformer: FrameTransformer) : suspend (FloatArray, Int, (Float) -> Unit) -> FloatArray {
    override suspend fun invoke(block: FloatArray, offset: Int, onProgress: (Float) -> Unit): FloatArray =
        transformer.transform(block, offset, onProgress)
}
