/*
 * Under the shared model lock, unloads the audio engine's current model and then deletes the given
 * model through the repository.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.data.DownloadableModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class SaveItemWithLock(private val appContext: AppContainer, private val mediaItem: DownloadableModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        appContext.modelLock().withLock {
            // The model is unloaded before it is deleted; if there is no engine, only the delete
            // runs.
            appContext.audioEngine()?.unloadModel()
            appContext.modelRepository().deleteModel(mediaItem)
        }
    }
}
