/*
 * Switches to the WarmUp category when warm-up is requested, no import is pending and no category
 * was supplied. The layout store, if present, gets the same render mode.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.ModelCategory
import com.taltevex.app.data.StageLayoutStore
import kotlinx.coroutines.CoroutineScope

internal class WarmUpLauncher(
    private val launchWarmUp: Boolean,
    private val model: LibraryViewModel,
    private val category: ModelCategory?,
    private val layoutStore: StageLayoutStore?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        if (launchWarmUp) {
            if (model.pendingImport == null) {
                // A non-null category or a pending import leaves the current selection untouched.
                if (category == null) {
                    val warmUp = ModelCategory.WarmUp
                    model.selectCategory(warmUp)
                    layoutStore?.setRenderMode(warmUp)
                }
            }
        }
    }
}
