package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.runtime.MutableDoubleState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Samples [frame] at the host's position for the current preview position, under [mutex].
 * Null when the host has no position for it.
 */
internal class MeasureFrameJob(
    private val mutex: Mutex,
    private val host: ShortsHost,
    private val positionState: MutableDoubleState,
    private val frame: Sampler,
) : suspend (CoroutineScope) -> ImageBitmap? {
    /**
     * Holding the lock prevents sampling a frame that a disposal is resetting concurrently.
     */
    override suspend fun invoke(scope: CoroutineScope): ImageBitmap? = mutex.withLock {
        // The position is read inside the lock, so it is the value current when sampling starts.
        val localSec = ChoiceCard.clockValue(positionState)
        val video = host.subtractOffset(localSec)
        if (video != null) {
            frame.sampleAt(video)
        } else {
            null
        }
    }
}
