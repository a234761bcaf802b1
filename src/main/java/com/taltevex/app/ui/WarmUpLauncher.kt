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
            val model2 = model
            if (model2.pendingImport == null) {
                val selected = category
                if (selected == null) {
                    val warmUp = ModelCategory.WarmUp
                    model2.selectCategory(warmUp)
                    layoutStore?.setRenderMode(warmUp)
                }
            }
        }
    }
}
