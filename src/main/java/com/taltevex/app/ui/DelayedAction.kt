package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.ToastMessage
import kotlinx.coroutines.delay
import androidx.compose.runtime.State

// Dismisses the current toast after six seconds unless it is sticky.
internal suspend fun invokeCoroutine(
    host: AppContainer,
    pending: State<ToastMessage?>,
) {
    val toast = pending.value ?: return
    // Sticky toasts are never auto-dismissed here.
    if (toast.isSticky) {
        return
    }
    // Cancelling this coroutine during the wait skips the dismissal.
    delay(6000)
    host.toasts.dismiss(toast)
}
