/*
 * Do-nothing function object that CallbackRemover installs as the container's action.
 */
package com.taltevex.app.ui

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
