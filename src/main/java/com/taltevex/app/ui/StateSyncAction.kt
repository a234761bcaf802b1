/*
 * A suspending sync step that compares the model's current project and selected item and the given
 * category with three remembered state holders. When all three match it does nothing; when any
 * differs it copies all three new values into the holders and scrolls the list back to item 0.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.ModelCategory
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

class StateSyncAction(
    private val model: LibraryViewModel,
    private val category: ModelCategory,
    private val listState: LazyListState,
    private val shareFilterState: MutableState<ShareFilter>,
    private val sortState: MutableState<SortOrder>,
    private val categoryState: MutableState<ModelCategory>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Scrolls back to the top only when the filter, sort or category changed.
        if (model.currentProject == shareFilterState.value &&
            model.selectedItem == sortState.value &&
            category == categoryState.value
        ) {
            return
        }
        // The holders are updated before the scroll, so a later call with unchanged values returns
        // early. Example: only the category changes, so the third check fails, all three holders
        // are rewritten and the list jumps to the top.
        shareFilterState.value = model.currentProject
        sortState.value = model.selectedItem
        categoryState.value = category
        listState.scrollToItem(0)
    }
}
