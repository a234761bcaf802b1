package com.taltevex.app.ui.sing

import com.taltevex.app.ui.media.VideoFrameSource
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

/**
 * Yields null instead of closing when no source is set, so running it twice after clearing is
 * harmless.
 */
class CloseMediaCoroutine(
    private val frameSource: AtomicReference<VideoFrameSource?>,
) : suspend (CoroutineScope) -> Unit? {
    // The source is read when the coroutine runs, not when it is created.
    override suspend fun invoke(scope: CoroutineScope): Unit? = frameSource.get()?.close()
}
