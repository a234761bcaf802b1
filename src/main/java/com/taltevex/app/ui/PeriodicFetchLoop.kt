/*
 * Suspend block that syncs the vocal range for the named singer through the API client into the
 * layout store, first at once and then every 15 minutes (900,000 ms).
 */
package com.taltevex.app.ui

import com.taltevex.app.AppServices
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.data.syncVocalRange
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableState

internal class PeriodicFetchLoop(
    private val name: String?,
    private val container: AppServices,
    private val layout: StageLayoutStore,
    private val flag: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both checks run only at start, so setting the flag to false later does not stop a
        // running loop.
        if (name == null || !flag.value) return
        while (true) {
            try {
                // Cancellation is rethrown so the loop ends with its coroutine; any other
                // exception is dropped.
                syncVocalRange(container.apiClient, layout, name)
            } catch (e: CancellationException) { throw e } catch (ignored: Exception) {}
            // Failed attempts are skipped; the next one follows after the pause.
            delay(15 * 60 * 1_000L)
        }
    }
}
