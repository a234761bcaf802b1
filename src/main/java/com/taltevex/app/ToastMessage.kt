package com.taltevex.app

/**
 * A single toast: its [text], an optional [action] label with its
 * [onAction] callback, and whether it is [sticky].
 */
class ToastMessage(
    val text: String,
    val action: String? = null,
    val sticky: Boolean = false,
    val onAction: (() -> Unit)? = null,
)
