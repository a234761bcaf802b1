package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap

/** Samples a timeline by time. */
interface Sampler {
    /**
     * Returns the sample at the given time in seconds.
     */
    fun sampleAt(seconds: Double): ImageBitmap?
    /**
     * Drops any state kept between samples.
     */
    fun reset()
}
