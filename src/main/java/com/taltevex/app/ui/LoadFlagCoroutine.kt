/*
 * Suspend block that restores the session and only afterwards sets the flag to true; if
 * restoreSession throws, the flag keeps its old value.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppServices
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

internal class LoadFlagCoroutine(
    private val container: AppServices,
    private val flag: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        container.restoreSession()
        flag.value = true
    }
}
