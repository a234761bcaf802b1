/*
 * Reads the frame at a fixed time from the shared source into the given buffer.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.ui.media.VideoFrameSource
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

class WriteFrameCoroutine(
    private val frameSource: AtomicReference<VideoFrameSource?>,
    private val time: Double,
    private val buffer: ByteArray,
) : suspend (CoroutineScope) -> Boolean {
    /**
     * A source must be set beforehand, or the null check throws NullPointerException.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean = frameSource.get()!!.readFrame(time, buffer)
}
