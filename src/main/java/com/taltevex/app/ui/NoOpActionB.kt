/*
 * Empty no-argument callback that ListenerUnregisterer installs as the action handler.
 */
package com.taltevex.app.ui

internal object NoOpActionB : () -> Unit {
    override fun invoke() {}
}
