/*
 * Bundles audio clips, a scale, an optional image and path, and maps times through an optional
 * transformer or by subtracting a fixed offset.
 */
package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap
import okio.Path

class ShareItem(
    val items: List<AudioClip>,
    val scale: Float,
    val info: ImageBitmap?,
    val path: Path?,
    private val offset: Double,
    private val transformer: ((Double) -> Double)? = null,
) {
    /** Uses the transformer when set, else subtracts the offset. */
    fun transform(time: Double): Double? {
        return if (transformer != null) {
            transformer(time)
        } else {
            // Without a transformer, time 12.5 with offset 2.0 gives 10.5.
            time - offset
        }
    }
}
