/*
 * Coroutine body that passes onReport the result of isKeyEnabled on the shared state.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Reports the current value of [state] to [onReport]. */
internal class ReportStateLambda(
    private val onReport: (Boolean) -> Unit,
    private val state: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The state is read when the coroutine runs, not when this object was built, so later
        // changes to the state are seen.
        onReport(isKeyEnabled(state))
    }
}
