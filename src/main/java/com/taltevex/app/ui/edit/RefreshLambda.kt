/*
 * Suspend block that asks the given focus requester to take focus; the scope argument is ignored.
 */
package com.taltevex.app.ui.edit

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class RefreshLambda(
    private val target: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        target.requestFocus()
    }
}
