package com.taltevex.app.ui.media

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.FilterMipmap
import org.jetbrains.skia.FilterMode
import org.jetbrains.skia.Image
import org.jetbrains.skia.MipmapMode
import org.jetbrains.skia.Paint
import org.jetbrains.skia.Rect
import kotlin.math.max
import kotlin.math.roundToInt

/** Decodes encoded images (PNG, JPEG, WebP, ...) with Skia. */
object ImageDecoder {
    /**
     * Decodes [bytes] and scales the image down so that its longer side is at most [maxSide];
     * smaller images keep their size. Throws when the bytes are no image Skia can read.
     */
    fun decodeScaled(bytes: ByteArray, maxSide: Int): ImageBitmap {
        Image.makeFromEncoded(bytes).use { image ->
            val longer = max(image.width, image.height)
            if (longer <= maxSide) return image.toComposeImageBitmap()
            val scale = maxSide.toFloat() / longer
            val width = max(1, (image.width * scale).roundToInt())
            val height = max(1, (image.height * scale).roundToInt())
            val bitmap = Bitmap()
            bitmap.allocN32Pixels(width, height)
            Canvas(bitmap).use { canvas ->
                canvas.drawImageRect(
                    image,
                    Rect.makeWH(image.width.toFloat(), image.height.toFloat()),
                    Rect.makeWH(width.toFloat(), height.toFloat()),
                    FilterMipmap(FilterMode.LINEAR, MipmapMode.LINEAR),
                    Paint(),
                    true,
                )
            }
            bitmap.setImmutable()
            return bitmap.asComposeImageBitmap()
        }
    }
}

fun decodeScaled(bytes: ByteArray, maxSide: Int): ImageBitmap = ImageDecoder.decodeScaled(bytes, maxSide)
