/*
 * Packages, as a suspend function object, a call that opens the captured project in the file
 * manager through the captured container.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.data.ProjectLocation
import kotlinx.coroutines.CoroutineScope

internal class PublishLambdaOne(
    private val container: AppContainer,
    private val project: ProjectLocation,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        openProjectInFileManager(container, project)
    }
}
