/*
 * A suspending callback that runs loadForRequest with the model, the first warm-up from
 * WarmupCatalog and onLoaded, then writes false into the loading state.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.WarmupCatalog
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

// Loads the first warm-up and always clears the loading flag afterwards.
class SearchLoadAction(
    private val model: LibraryViewModel,
    private val onLoaded: (String) -> Unit,
    private val loadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // If the catalog is empty, first() throws, and the finally block still resets the flag
            // before the exception propagates.
            loadForRequest(model, WarmupCatalog.warmups.first(), onLoaded)
        } finally {
            writeLoading(loadingState, false)
        }
    }
}
