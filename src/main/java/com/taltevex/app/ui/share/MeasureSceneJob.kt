/*
 * Produces a preview image for the target's time. Holding the shared mutex keeps this sampling
 * from overlapping other work on the same sampler.
 */
package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Samples [frame] at the host's position for the target's time, under [mutex]. */
internal class MeasureSceneJob(
    private val mutex: Mutex,
    private val sceneHolder: ShortsHost,
    private val song: ShortsTarget,
    private val frame: Sampler,
) : suspend (CoroutineScope) -> ImageBitmap? {
    override suspend fun invoke(scope: CoroutineScope): ImageBitmap? = mutex.withLock {
        // A null result means the host has no video position for this time.
        val video = sceneHolder.subtractOffset(song.time)
        if (video != null) {
            frame.sampleAt(video)
        } else {
            // Returns no image, and the sampler is not touched.
            null
        }
    }
}
