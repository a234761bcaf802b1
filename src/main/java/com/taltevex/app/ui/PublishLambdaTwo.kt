/*
 * Holds a container and project and, when invoked as a suspend lambda, opens that project in the
 * file manager.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.data.ProjectLocation
import kotlinx.coroutines.CoroutineScope

internal class PublishLambdaTwo(
    private val container: AppContainer,
    private val project: ProjectLocation,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        openProjectInFileManager(container, project)
    }
}
