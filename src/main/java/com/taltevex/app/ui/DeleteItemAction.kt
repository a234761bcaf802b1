/*
 * Runs as a suspend action on a coroutine scope and asks the repository to mark the given model as
 * stopped.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.data.DownloadableModel
import kotlinx.coroutines.CoroutineScope

class DeleteItemAction(private val appContext: AppContainer, private val mediaItem: DownloadableModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The coroutine scope argument is not used.
        appContext.modelRepository().markStopped(mediaItem)
    }
}
