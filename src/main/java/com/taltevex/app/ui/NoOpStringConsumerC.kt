/*
 * Discards its string; ListenerUnregisterer installs it as the message handler.
 */
package com.taltevex.app.ui

internal object NoOpStringConsumerC : (String) -> Unit {
    override fun invoke(m: String) {}
}
