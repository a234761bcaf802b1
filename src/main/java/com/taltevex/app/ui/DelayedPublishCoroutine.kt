/*
 * Suspend block that waits, then hands the current toast to the app's toast queue; an absent or
 * sticky toast returns before any delay.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppServices
import com.taltevex.app.ToastMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import androidx.compose.runtime.State

internal class DelayedPublishCoroutine(
    private val toastState: State<ToastMessage>,
    private val container: AppServices,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val toast = toastState.value ?: return
        if (toast.isSticky) return
        // Messages with an action wait longer than plain ones.
        delay(if (toast.action != null) 12_000L else 4_000L)
        // The toast read before the delay is the one shown, even if the state changed meanwhile;
        // for example, a toast with an action is queued 12 seconds later.
        container.toastQueue.show(toast)
    }
}
