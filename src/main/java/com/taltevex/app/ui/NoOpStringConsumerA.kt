/*
 * Stateless function object that takes a string and discards it unused.
 */
package com.taltevex.app.ui

internal object NoOpStringConsumerA : (String) -> Unit {
    override fun invoke(msg: String) {}
}
