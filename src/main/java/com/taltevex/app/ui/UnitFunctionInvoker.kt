/*
 * Wraps a plain no-argument lambda as a suspending action over a coroutine scope and calls it
 * directly.
 */
package com.taltevex.app.ui

import kotlinx.coroutines.CoroutineScope

internal class UnitFunctionInvoker(
    private val action: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        action()
    }
}
