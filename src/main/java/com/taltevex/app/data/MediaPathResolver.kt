/*
 * Resolves a "local:" media reference to a file path inside a local project, returning null for
 * other references and failing when the project, asset listing or file is absent.
 */
package com.taltevex.app.data

import okio.Path

internal class MediaPathResolver(private val reference: String, private val projects: LocalProjects) {
    fun runInScope(): Path? {
        if (!reference.startsWith("local:")) return null
        val parts = reference.removePrefix("local:").split('/')
        // The file name may hold only letters, digits, underscore, dot and hyphen, and no "..".
        require(parts.size == 2 && LocalProjects.isValidId(parts[0]) && Regex("[A-Za-z0-9_.-]+").matches(parts[1]) && ".." !in parts[1]) {
            "Invalid local media reference."
        }
        val project = projects.projectById(parts[0]) ?: throw DataException("This local project is missing.")
        require(project.assets.any { it.file == parts[1] }) { "This file is not a media asset of this project." }
        val media = projects.projectPath(parts[0]).resolve(parts[1])
        require(projects.fileSystem.metadata(media).isRegularFile) { "The media file is missing." }
        return media
    }
}
