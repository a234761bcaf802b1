/*
 * Converts fixed-size BGRA frame bytes into Compose bitmaps and maps each ShapeKind2 value to a
 * Compose Shape.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

object ShapeImageFactory {
    /** 把一帧 640x360 BGRA 字节转换成 Compose ImageBitmap。 */
    fun imageBitmap(bytes: ByteArray): ImageBitmap {
        val w = 640
        val h = 360
        // Rows are tightly packed at 640*4 = 2560 bytes, so bytes is expected to hold 2560*360 =
        // 921,600 bytes.
        val img = Image.makeRaster(
            imageInfo = ImageInfo(w, h, ColorType.BGRA_8888, ColorAlphaType.OPAQUE),
            bytes = bytes,
            rowBytes = w * 4,
        )
        // use closes the Skia image once the Compose bitmap has been made from it.
        return img.use { it.toComposeImageBitmap() }
    }

    /** 按形状种类返回对应的 Compose Shape。 */
    fun shape(kind: ShapeKind2): Shape = when (kind) {
        ShapeKind2.Rect -> RectangleShape
        // Only Rounded takes a size, an 18 dp radius on every corner.
        ShapeKind2.Rounded -> RoundedCornerShape(18.dp)
        ShapeKind2.Circle -> CircleShape
    }
}
