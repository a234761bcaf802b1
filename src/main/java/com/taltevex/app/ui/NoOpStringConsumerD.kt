/*
 * Discards its string; ListenerUnregisterer installs it as the error handler.
 */
package com.taltevex.app.ui

internal object NoOpStringConsumerD : (String) -> Unit {
    override fun invoke(e: String) {}
}
