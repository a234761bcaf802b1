/*
 * Runs as a suspend action that starts a repository download of the given model; the coroutine
 * scope argument is not used.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.data.DownloadableModel
import kotlinx.coroutines.CoroutineScope

class SaveItemAction(private val appContext: AppContainer, private val mediaItem: DownloadableModel) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        appContext.modelRepository().downloadModel(mediaItem)
    }
}
