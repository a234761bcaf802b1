package com.taltevex.app.data

import com.taltevex.app.ui.sing.VideoTakes
import kotlinx.coroutines.CoroutineScope

/**
 * Delete a project's folder and let [VideoTakes] forget the project's takes.
 *
 * @property projectId The project whose folder is deleted.
 */
internal class DeleteProjectFiles(
    private val projectId: String,
    private val projects: LocalProjects
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // An invalid id deletes nothing.
        if (LocalProjects.isValidId(projectId)) {
            // Only a valid project id is turned into a folder to delete.
            projects.fileSystem.deleteRecursively(projects.projectDir(projectId))
        }
        // Runs even for an invalid id, so the takes are forgotten either way.
        VideoTakes.deleteDevice(projects.videoTakes, projectId, projects.fileSystem)
    }
}
