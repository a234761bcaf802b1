package com.taltevex.app.ui

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

// Loads more songs whenever the last visible item comes within six items of the end.
class ScrollEndWatcher(
    private val listState: LazyListState,
    private val model: LibraryViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The end check is re-read as the list scrolls, and each true result triggers another
        // load.
        snapshotFlow { isAtEnd(listState) }.collect { atEnd ->
            if (atEnd) {
                model.loadSongs()
            }
        }
    }

    private fun isAtEnd(state: LazyListState): Boolean {
        val info = state.layoutInfo
        val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
        // With 40 items, reaching index 34 counts as the end; an empty list gives 0 >= -6, so it
        // loads.
        return last >= info.totalItemsCount - 6
    }
}
