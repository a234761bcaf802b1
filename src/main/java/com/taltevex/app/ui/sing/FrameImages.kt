package com.taltevex.app.ui.sing

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape

// The names CameraPlayer and FrameCaptureLoop use for ShapeImageFactory's helpers.
internal fun decodeFrame(bytes: ByteArray): ImageBitmap = ShapeImageFactory.imageBitmap(bytes)
internal fun loadDecodedFrame(bytes: ByteArray): ImageBitmap = ShapeImageFactory.imageBitmap(bytes)
internal fun clipShape(kind: ShapeKind2): Shape = ShapeImageFactory.shape(kind)
