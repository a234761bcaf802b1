/*
 * A suspending callback that decodes the captured bytes into an ImageBitmap through
 * ImageDecoder.decodeScaled, always passing the fixed value 480.
 */
package com.taltevex.app.ui

import com.taltevex.app.ui.media.ImageDecoder
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.graphics.ImageBitmap

class ImageResizeAction(
    private val bytes: ByteArray,
) : suspend (CoroutineScope) -> ImageBitmap {
    override suspend fun invoke(scope: CoroutineScope): ImageBitmap {
        return ImageDecoder.decodeScaled(bytes, 480)
    }
}
