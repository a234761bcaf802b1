/*
 * Do-nothing function object that CallbackRemover installs as the container's callback.
 */
package com.taltevex.app.ui

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
