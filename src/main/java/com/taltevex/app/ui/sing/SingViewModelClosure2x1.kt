/*
 * Suspends the calling coroutine until the view model's ready deferred completes, then discards
 * its value.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

internal class SingViewModelClosure2x1(
    private val model: SingViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.readyDeferred.await()
    }
}
