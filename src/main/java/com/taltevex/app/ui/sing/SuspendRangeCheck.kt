/*
 * Coroutine body that suspends until the panel's animateExpanded call returns. The target flag is
 * fixed when this object is constructed, not read when the coroutine runs.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

/** Calls [PanelSlideState.animateExpanded] with [expanded]. */
internal class SuspendRangeCheck(
    private val panelState: PanelSlideState,
    private val expanded: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        panelState.animateExpanded(toExpanded = expanded)
    }
}
