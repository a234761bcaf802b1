/*
 * Serves as a suspending action over a coroutine scope that calls platform.reset() and then
 * increments a Compose Int state. The increment runs only after reset returns, back on the
 * caller's context once withContext completes.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import com.taltevex.app.Platform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CounterIncrementer(
    private val platform: Platform,
    private val counter: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    // Runs the reset on the default dispatcher, then bumps the counter.
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Default) {
            platform.reset()
        }
        counter.value += 1
    }
}
