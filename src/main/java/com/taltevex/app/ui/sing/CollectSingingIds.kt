/*
 * Suspend task that drains the video take queue, then replaces an existing selection of ids with
 * the id of every listed singing.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CollectSingingIds(
    private val model: SingViewModel,
    private val selected: MutableState<Set<String>?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.videoTakes.drainQueue()
        // A null selection is left null; duplicate ids collapse in the set.
        if (selected.getSelectedHitIds() != null) {
            val ids = HashSet<String>()
            for (singing in model.videoTakes.singings) {
                ids.add(singing.id)
            }
            selected.setSelectedHitIds(ids)
        }
    }
}
