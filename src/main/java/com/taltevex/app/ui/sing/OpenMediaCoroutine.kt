/*
 * A suspending function object that opens a VideoFrameSource from its fixed path when invoked and
 * ignores the scope.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.ui.media.VideoFrameSource
import kotlinx.coroutines.CoroutineScope
import okio.Path

class OpenMediaCoroutine(
    private val path: Path,
) : suspend (CoroutineScope) -> VideoFrameSource? {
    override suspend fun invoke(scope: CoroutineScope): VideoFrameSource? = VideoFrameSource.open(path)
}
