package com.taltevex.app

/**
 * A single toast: its [message] (also read as [text]), an optional [actionLabel] with its
 * [action] callback (passed as `action` or `onAction`), whether it is [sticky], and whether it
 * shows a [loading] spinner or [progress].
 */
class ToastMessage(
    val message: String,
    val actionLabel: String? = null,
    val sticky: Boolean = false,
    onAction: (() -> Unit)? = null,
    val loading: Boolean = false,
    val progress: Boolean = false,
    action: (() -> Unit)? = null,
) {
    val text: String get() = message
    val isSticky: Boolean get() = sticky
    val action: (() -> Unit)? = action ?: onAction
    val onAction: (() -> Unit)? get() = action
}

/** A banner is a toast (the same shape: text, action label, sticky, callback). */
typealias BannerMessage = ToastMessage
