package com.taltevex.app.ui

/** Returns the argument unchanged. */
internal class BooleanPassThrough : suspend (Boolean) -> Boolean {
    /**
     * Used where a suspending predicate is required but the flag alone decides.
     */
    override suspend fun invoke(value: Boolean): Boolean = value
}
