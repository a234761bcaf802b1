/*
 * Keeps a shared state holding the result of today(). It writes the value at once and then every
 * 60 seconds, looping until the coroutine running it is cancelled during delay.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import com.taltevex.app.today
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PeriodicRefreshLoop(
    private val stage: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        while (true) {
            val next = today()
            stage.value = next
            // Refresh once a minute.
            delay(60000L)
        }
    }
}
