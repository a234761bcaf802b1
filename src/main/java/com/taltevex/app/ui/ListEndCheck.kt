/*
 * A one-shot suspending check that reads the list's current layout and asks the model to load more
 * songs when the model reports it is syncing and the last visible item is near the end.
 */
package com.taltevex.app.ui

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState

class ListEndCheck(
    private val listState: LazyListState,
    private val model: LibraryViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val info = listState.layoutInfo
        if (!model.isSyncing) return
        // With no visible items the index falls back to 0, so an empty list (0 >= -6) also
        // triggers a load.
        val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
        // Example: with 50 items the threshold is 44, so a last visible index of 44 loads and 43
        // does not.
        if (last >= info.totalItemsCount - 6) {
            model.loadSongs()
        }
    }
}
