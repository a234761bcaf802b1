/*
 * Suspending task that uploads a project through the song repository, keyed by the given name and
 * limited to the selected workspace ids.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import kotlinx.coroutines.CoroutineScope

internal class StoreSelectionTask(
    private val appContainer: AppContainer,
    private val name: String,
    private val selection: Set<String>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        appContainer.songRepository.uploadProject(
            projectKey = name,
            workspaceIds = selection,
        )
    }
}
