/*
 * Suspend block run with a coroutine scope it ignores; it calls signalDone on the sing view model
 * only when the flag captured at construction is true.
 */
package com.taltevex.app.ui

import com.taltevex.app.ui.sing.SingViewModel
import kotlinx.coroutines.CoroutineScope

internal class ConditionalPlaybackCoroutine(
    private val flag: Boolean,
    private val model: SingViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (flag) {
            model.signalDone()
        }
    }
}
