package com.taltevex.app.ui.sing

// Passes the given flag through unchanged.
internal class BooleanEchoLambda : suspend (Boolean) -> Boolean {
    /**
     * Returns the flag as given, so a caller waiting for a true value resumes only once capturing
     * is true.
     */
    override suspend fun invoke(capturing: Boolean): Boolean {
        return capturing
    }
}
