/*
 * Reads one video frame at a given time and returns it as JPEG bytes, or null when the file can't
 * be opened, the frame can't be read or encoding fails.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.ui.media.VideoFrameSource
import kotlinx.coroutines.CoroutineScope
import okio.Path
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

/** 读取视频 [timeSec] 处的一帧（640x360 BGRA）并编码为 JPEG bytes。 */
internal class VideoFrameJpegEncoder(
    private val path: Path,
    private val timeSec: Double,
) : suspend (CoroutineScope) -> ByteArray? {
    override suspend fun invoke(scope: CoroutineScope): ByteArray? {
        val src = VideoFrameSource.open(path) ?: return null
        return try {
            val w = 640
            val h = 360
            // 640*360*4 = 921,600 bytes holds one BGRA frame, matching the raster stride below.
            val buffer = ByteArray(w * h * 4)
            val ok = src.readFrame(timeSec, buffer)
            // This early return still runs finally, so the source is closed.
            if (!ok) return null
            Image.makeRaster(
                imageInfo = ImageInfo(w, h, ColorType.BGRA_8888, ColorAlphaType.OPAQUE),
                bytes = buffer,
                rowBytes = w * 4,
            ).use { image ->
                val data = image.encodeToData(EncodedImageFormat.JPEG, quality = 85)
                // A null result from encoding becomes a null return.
                data?.bytes
            }
        } finally {
            src.close()
        }
    }
}
