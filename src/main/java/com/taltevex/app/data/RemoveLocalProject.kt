package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope

/**
 * Take a project off this computer by deleting its files.
 */
internal class RemoveLocalProject(
    private val projects: LocalProjects,
    private val project: LocalProject
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Deleting goes through LocalProjects, by id only.
        projects.deleteFiles(project.id)
    }
}
