package com.taltevex.app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages a single toast notification.  Call [show] to display a new
 * message; use [dismiss] to remove the current toast.
 */
class ToastController {
    /**
     * Null means no toast is showing.
     */
    private val mutableState = MutableStateFlow<ToastMessage?>(null)
    /** Emits the current toast or null. */
    val state: StateFlow<ToastMessage?> = mutableState.asStateFlow()

    /** Shows [toast], replacing the current one. */
    fun show(toast: ToastMessage) { mutableState.value = toast }

    fun setState(toast: ToastMessage) = show(toast)

    /** Shows a banner (the toast of a background job). */
    fun onEvent(banner: BannerMessage) = show(banner)

    /** The toast showing now, or null. */
    val current: StateFlow<ToastMessage?> get() = state

    /** Clears the current toast.  No-op if [expected] differs from the
     *  current toast. */
    fun dismiss(expected: ToastMessage) {
        // Compared with equals, which ToastMessage does not override, so only the same instance is
        // cleared; an older toast's timeout cannot clear a newer one.
        mutableState.compareAndSet(expected, null)
    }
}
