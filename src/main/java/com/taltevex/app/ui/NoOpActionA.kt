/*
 * Stateless no-argument function object whose invoke does nothing and returns Unit.
 */
package com.taltevex.app.ui

internal object NoOpActionA : () -> Unit {
    override fun invoke() {}
}
