package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that loads the stored project with the given id. */
internal class LoadProjectLambda(
    private val projects: LocalProjects,
    private val projectId: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; the body only delegates, so whatever loadProject throws
     * propagates to the launching coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        projects.loadProject(projectId)
    }
}
