/*
 * Suspend function object that ignores its scope and runs the repository's download for one model.
 */
package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope

internal class PrepareModel(
    private val owner: PluginRepository,
    private val model: DownloadableModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.performDownload(model)
    }
}
