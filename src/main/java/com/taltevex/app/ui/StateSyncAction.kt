package com.taltevex.app.ui

import androidx.compose.b.g.C
import androidx.compose.d.aB
import com.taltevex.app.data.ModelCategory
import kotlinx.coroutines.CoroutineScope

class StateSyncAction(
    private val model: LibraryViewModel,
    private val category: ModelCategory,
    private val listState: C,
    private val shareFilterState: aB<ShareFilter>,
    private val sortState: aB<SortOrder>,
    private val categoryState: aB<ModelCategory>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Compares the model's values with the last ones remembered in state; any difference stores
     * all three afresh.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Scrolls back to the top only when the filter, sort or category changed.
        if (model.currentProject == readShareFilter(shareFilterState) &&
            model.selectedItem == readSortOrder(sortState) &&
            category == readCategory(categoryState)
        ) {
            return
        }
        writeShareFilter(shareFilterState, model.currentProject)
        writeSortOrder(sortState, model.selectedItem)
        writeCategory(categoryState, category)
        // Scrolling to index zero comes after the writes, so a repeat run with unchanged values
        // returns early.
        listState.a(0)
    }
}
