package com.taltevex.app.ui

import androidx.compose.d.aB
import com.taltevex.app.AppServices
import kotlinx.coroutines.CoroutineScope

internal class LoadFlagCoroutine(
    private val container: AppServices,
    private val flag: aB<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Restores the session first; the flag flips to true only after restoreSession returns without
     * throwing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        container.restoreSession()
        setFlag(flag, true)
    }
}
