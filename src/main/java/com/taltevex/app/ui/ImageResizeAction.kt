package com.taltevex.app.ui

import androidx.compose.e.i.E
import com.taltevex.app.ui.media.ImageDecoder
import kotlinx.coroutines.CoroutineScope

class ImageResizeAction(
    private val bytes: ByteArray,
) : suspend (CoroutineScope) -> E {
    override suspend fun invoke(scope: CoroutineScope): E {
        // Decodes the bytes scaled against a fixed bound of 480 before they reach the UI.
        return ImageDecoder.decodeScaled(bytes, 480)
    }
}
