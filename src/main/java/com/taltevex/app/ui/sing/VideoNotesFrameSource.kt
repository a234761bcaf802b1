package com.taltevex.app.ui.sing

import androidx.compose.e.k.d.a_2
import androidx.compose.e.k.d.m

// Waits for the next pointer event and returns it.
internal class VideoNotesFrameSource : suspend (a_2) -> m {

    /**
     * Suspends until the next event arrives; no pass is given, so the default one is used.
     */
    override suspend fun invoke(scope: a_2): m {
        return scope.a()
    }
}
