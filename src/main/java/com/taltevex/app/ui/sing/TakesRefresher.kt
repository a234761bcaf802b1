/*
 * Reloads the view model's video takes as a suspend body; the passed scope is ignored.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

/** Reloads the video takes. */
internal class TakesRefresher(private val vm: SingViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.videoTakes.loadTakes()
    }
}
