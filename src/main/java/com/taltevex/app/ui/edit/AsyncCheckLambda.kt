package com.taltevex.app.ui.edit

import kotlinx.coroutines.CoroutineScope

/**
 * Requests through the given requester; any failure is caught and dropped.
 */
internal class AsyncCheckLambda(private val requester: androidx.compose.e.g.B) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { androidx.compose.e.g.B.a(requester, 0, 1, null) }
    }
}
