/*
 * Discards its string; ListenerUnregisterer installs it as the title handler.
 */
package com.taltevex.app.ui

internal object NoOpStringConsumerB : (String) -> Unit {
    override fun invoke(t: String) {}
}
