/*
 * Wraps, as a suspend lambda, a call that asks the container's plugin repository to mark the
 * captured downloadable model as stopped.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.data.DownloadableModel
import kotlinx.coroutines.CoroutineScope

internal class SaveItemLambda(
    private val container: AppContainer,
    private val model: DownloadableModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        container.pluginRepository.markStopped(model)
    }
}
