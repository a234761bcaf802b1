/*
 * Suspend block that requests focus for the target only when the host is unblocked and not
 * dragging, and swallows any exception from requestFocus.
 */
package com.taltevex.app.ui.edit

import kotlinx.coroutines.CoroutineScope

internal class PasteLambda(
    private val host: EditorState,
    private val target: androidx.compose.ui.focus.FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!host.isBlocked && host.dragState == null) {
            runCatching {
                target.requestFocus()
            }
        }
    }
}
