/*
 * Suspend function object that, while holding the repository's mutex, removes one model's entry
 * from the active downloads and returns that job, or null when there is none.
 */
package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

internal class JobRemover(
    private val owner: PluginRepository,
    private val spec: DownloadableModel,
) : suspend (CoroutineScope) -> Job? {
    override suspend fun invoke(scope: CoroutineScope): Job? {
        owner.mutex.withLock {
            return owner.activeDownloads.remove(spec.id)
        }
    }
}
