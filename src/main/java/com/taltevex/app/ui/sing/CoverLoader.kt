/*
 * Suspend loader that asks the video takes for this singing's exported voice and decodes it
 * through decodeScaled with 480.
 */
package com.taltevex.app.ui.sing

import androidx.compose.ui.graphics.ImageBitmap
import com.taltevex.app.ui.media.decodeScaled
import kotlinx.coroutines.CoroutineScope

internal class CoverLoader(
    private val model: SingViewModel,
    private val singing: Singing,
) : suspend (CoroutineScope) -> ImageBitmap? {
    override suspend fun invoke(scope: CoroutineScope): ImageBitmap? {
        val take = model.videoTakes.exportVoice(singing)
        // A null export gives a null bitmap without decoding.
        return take?.let { decodeScaled(it, 480) }
    }
}
