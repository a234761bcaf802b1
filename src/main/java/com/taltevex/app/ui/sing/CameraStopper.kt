/*
 * Stops the native camera for handle and returns the native result; scope is unused.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

internal class CameraStopper(private val handle: Long) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        MacCameraNative.stop(handle)
}
