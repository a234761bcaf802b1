/*
 * A single shared function object that returns null for any input.
 */
package com.taltevex.app.ui.edit

object NullReturningFunction : Function1<Any?, Nothing?> {
    fun returnNull(input: Any?): Nothing? {
        return null
    }
    override fun invoke(value: Any?): Nothing? {
        return returnNull(value)
    }
}
