/*
 * Samples 640×360 BGRA frames from a video frame source as Compose images. Every read goes into
 * one reused byte array. With useBitmap, the pixels are installed into a single preallocated
 * bitmap, and the same Compose wrapper is returned each time. Otherwise each sample builds a new
 * raster image. reset closes the source and the bitmap.
 */
package com.taltevex.app.ui.media

import com.taltevex.app.ui.share.Sampler
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

class BitmapFrameSource(private val source: VideoFrameSource, useBitmap: Boolean) : Sampler {
    private val imageInfo = ImageInfo(640, 360, ColorType.BGRA_8888, ColorAlphaType.OPAQUE)
    private val pixels = ByteArray(640 * 360 * 4)
    private val bitmap = if (useBitmap) Bitmap().also { it.allocPixels(imageInfo) } else null
    private val image = bitmap?.let(Bitmap::asComposeImageBitmap)
    override fun sampleAt(d: Double): ImageBitmap? {
        // A negative time or a failed read yields null, and no image is touched.
        if (d < 0.0 || !source.readFrame(d, pixels)) return null
        // Reuse the shared bitmap when one was allocated, else wrap the frame in a fresh raster image
        bitmap?.let { it.installPixels(pixels); it.notifyPixelsChanged(); return image }
        Image.makeRaster(imageInfo, pixels, 640 * 4).use { return it.toComposeImageBitmap() }
    }
    override fun reset() {
        source.close()
        bitmap?.close()
    }
}
