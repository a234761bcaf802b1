/*
 * Opens a project file as a local project, keyed by a canonical path: the source itself when
 * inPlace, or a copy named by its SHA-256 under opened-projects. A project already linked to that
 * path is returned if its recorded checksum matches or reuse accepts its id. Otherwise the file is
 * imported and verified, then either linked as a new project or swapped into the existing
 * project's directory.
 */
package com.taltevex.app.data

import com.taltevex.app.randomUuid
import okio.Path

internal class ProjectOpener(
    private val source: Path,
    private val inPlace: Boolean,
    private val projects: LocalProjects,
    private val reuse: (String) -> Boolean,
    private val force: Boolean,
) {
    suspend fun runInScope(): LocalProject {
        // This checksum is compared again after import to detect the file changing while it is
        // being opened.
        val checksum = ProjectVerifier.digestFile(source).sha256
        val canonical = if (inPlace) {
            projects.fileSystem.canonicalize(source)
        } else {
            val directory = projects.directory.resolve("opened-projects")
            projects.fileSystem.createDirectories(directory)
            // The draft extension is kept only when the source name ends with it, ignoring case;
            // any other name is stored with the published extension.
            val extension = if (source.name.endsWith(".${ProjectFileKind.Draft.extension}", ignoreCase = true)) ProjectFileKind.Draft.extension else ProjectFileKind.Published.extension
            projects.fileSystem.canonicalize(directory).resolve("$checksum.$extension")
        }
        val existing = projects.projectByPath(canonical)
        if (existing != null && (projects.sourceFile(existing.id)?.sha256 == checksum || reuse(existing.id))) return existing
        val copiedFrom = if (projects.fileSystem.exists(canonical)) canonical else source
        val opened = projects.importProject(copiedFrom, force)
        val sourceFor2 = if (projects.fileSystem.exists(canonical)) canonical else source
        if (ProjectVerifier.digestFile(sourceFor2).sha256 != checksum) {
            projects.fileSystem.deleteRecursively(projects.projectPath(opened.id))
            throw DataException("This file changed while it was being opened. Try opening it again.")
        }
        if (existing == null) {
            try {
                if (!inPlace && !projects.fileSystem.exists(canonical)) {
                    val parent2 = canonical.parent!!
                    // Copying to a .part file and then moving it keeps canonical from holding a
                    // partial copy; the finally block removes any leftover temporary file.
                    val temporary = parent2.resolve("${canonical.name}.part")
                    try {
                        projects.fileSystem.copy(source, temporary)
                        projects.fileSystem.atomicMove(temporary, canonical)
                    } finally {
                        projects.fileSystem.delete(temporary, false)
                    }
                }
                projects.link(opened.id, canonical)
            } catch (error: Throwable) {
                projects.fileSystem.deleteRecursively(projects.projectPath(opened.id))
                throw error
            }
            // Listeners on changes are notified; tryEmit does not suspend.
            projects.changes.tryEmit(Unit)
            return opened
        }
        val existingId = existing.id
        val replacement = opened
        val assets = projects.readAssets(existingId)
        val oldSize = projects.sizeOf(existing)
        // The existing directory is moved aside so it can be restored if the swap fails.
        val backup = projects.backupDirectory.resolve(".open-backup-${randomUuid()}")
        projects.fileSystem.atomicMove(projects.projectPath(existingId), backup)
        try {
            projects.fileSystem.atomicMove(projects.projectPath(replacement.id), projects.projectPath(existingId))
            // The replacement takes over the old id, size and assets.
            projects.setSize(existingId, oldSize)
            projects.put(replacement.copy(id = existingId))
            projects.setAssets(existingId, assets)
            projects.link(existingId, canonical)
            projects.fileSystem.deleteRecursively(backup)
        } catch (error: Throwable) {
            projects.fileSystem.deleteRecursively(projects.projectPath(existingId), false)
            projects.fileSystem.atomicMove(backup, projects.projectPath(existingId))
            projects.fileSystem.deleteRecursively(projects.projectPath(replacement.id), false)
            throw error
        }
        projects.changes.tryEmit(Unit)
        return projects.projectById(existingId)!!
    }
}
