/*
 * Returns null for an invalid id or for a project without project.json; otherwise reports the
 * linked source path (or the project directory), whether a source was linked, and whether that
 * path exists.
 */
package com.taltevex.app.data

import okio.Path.Companion.toPath

internal class ProjectInfoLoader(private val id: String, private val projects: LocalProjects) {
    fun runInScope(): ProjectLocation? {
        if (!LocalProjects.isValidId(id)) return null
        if (!projects.fileSystem.exists(projects.projectPath(id).resolve("project.json"))) return null
        val source = projects.sourceFile(id)
        val path = source?.path?.toPath() ?: projects.projectPath(id)
        return ProjectLocation(path.toString(), source?.path != null, projects.fileSystem.exists(path))
    }
}
