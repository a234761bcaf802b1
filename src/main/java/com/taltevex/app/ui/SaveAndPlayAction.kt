/*
 * Under the shared model lock, unloads any model held by the audio engine and then cancels the
 * download of the given model.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.data.DownloadableModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class SaveAndPlayAction(private val appContext: AppContainer, private val mediaItem: DownloadableModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Holding the lock keeps the unload and the cancel together, so no other locked operation
        // runs between them.
        appContext.modelLock().withLock {
            appContext.audioEngine()?.unloadModel()
            appContext.modelRepository().cancelDownload(mediaItem)
        }
    }
}
