/*
 * Runs as a coroutine block that requests focus from the given requester, swallowing any exception
 * that the request throws.
 */
package com.taltevex.app.ui.edit

import kotlinx.coroutines.CoroutineScope

internal class AsyncCheckLambda(private val requester: androidx.compose.ui.focus.FocusRequester) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { requester.requestFocus() }
    }
}
