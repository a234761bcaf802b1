/*
 * A singleton function that ignores its argument and always returns null.
 */
package com.taltevex.app.ui.edit

object NullReturningFunctionAlt : Function1<Any?, Nothing?> {
    fun returnNull(input: Any?): Nothing? {
        return null
    }
    override fun invoke(value: Any?): Nothing? {
        return returnNull(value)
    }
}
