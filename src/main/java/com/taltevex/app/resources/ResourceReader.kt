@file:OptIn(InternalResourceApi::class)

package com.taltevex.app.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes

internal object ResourceReader {
    /**
     * The path is relative to this package's resource folder, so "font/manrope_bold.ttf" reads
     * composeResources/com.taltevex.app.resources/font/manrope_bold.ttf.
     */
    suspend fun readResource(path: String): ByteArray =
        readResourceBytes("composeResources/com.taltevex.app.resources/$path")

    // Receiver for the font accessors
    object Fonts
}
