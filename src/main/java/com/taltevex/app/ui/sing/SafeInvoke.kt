package com.taltevex.app.ui.sing

import com.taltevex.app.data.AppException
import kotlinx.coroutines.CoroutineScope

/** Runs the block, ignoring app errors and invalid arguments. */
internal class SafeInvoke(
    private val block: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only AppException and IllegalArgumentException are swallowed; other exceptions, including
     * cancellation, still propagate.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            block()
        } catch (_: AppException) {
        } catch (_: IllegalArgumentException) {
        }
    }
}
