package com.taltevex.app.ui.share

import com.taltevex.app.openVideoFrames
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import okio.Path

/**
 * Opens a [Sampler] for [path], or null when opening fails or [job] is no longer active
 * (the freshly opened sampler is then reset so it doesn't leak).
 */
internal class LoadFileJob(
    private val job: Job?,
    private val host: ShortsHost,
    private val path: okio.Path,
) : suspend (CoroutineScope) -> Sampler? {
    /**
     * The open runs before the cancellation check, so a sampler opened for a job that ended
     * meanwhile is reset instead of returned.
     */
    override suspend fun invoke(scope: CoroutineScope): Sampler? {
        // Any failure while opening yields null rather than propagating.
        val frame = runCatching { host.playlist.openVideoFrames(path) }.getOrNull()
        if (job != null && !job.isActive) {
            frame?.reset()
            return null
        }
        return frame
    }
}
