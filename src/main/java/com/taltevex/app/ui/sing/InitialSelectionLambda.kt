/*
 * A suspending coroutine block that, when run, passes index zero to its callback.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

internal class InitialSelectionLambda(
    private val callback: (Int) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback(0)
    }
}
