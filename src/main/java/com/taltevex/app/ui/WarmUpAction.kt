/*
 * A suspending step that snaps the list to its first item, but only when enabled and showing the
 * WarmUp category.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.ModelCategory
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState

class WarmUpAction(
    private val enabled: Boolean,
    private val category: ModelCategory,
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!enabled) return
        if (category != ModelCategory.WarmUp) return
        // Example: a first visible index of 1 still scrolls to 0, while an index of 2 or more
        // leaves the position untouched.
        if (listState.firstVisibleItemIndex > 1) return
        listState.scrollToItem(0)
    }
}
