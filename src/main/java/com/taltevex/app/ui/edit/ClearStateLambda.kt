/*
 * Suspend block that resets the shared offset state to null when enabled is false and leaves it
 * untouched when true; the scope goes unused.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

internal class ClearStateLambda(
    private val enabled: Boolean,
    private val offsetState: MutableState<Offset?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!enabled) {
            offsetState.value = null
        }
    }
}
