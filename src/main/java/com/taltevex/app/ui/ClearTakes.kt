/*
 * Deletes the take folders of every given song entry, one after another in list order; the
 * coroutine scope passed in is unused.
 */
package com.taltevex.app.ui

import com.taltevex.app.ui.sing.VideoTakes
import kotlinx.coroutines.CoroutineScope

internal class ClearTakes(private val entries: List<LibraryViewModel.SongEntry>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // delete every song's takes
        entries.forEach { VideoTakes.deleteTree(it.folder) }
    }
}
