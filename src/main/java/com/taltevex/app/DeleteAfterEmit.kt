/*
 * Deletes a project as a suspend task. The result is the Boolean from tryEmit, or null when the
 * reference holds no name. An exception from removal still reaches the caller after the path is
 * deleted.
 */
package com.taltevex.app

import com.taltevex.app.data.LocalProjects

import kotlinx.coroutines.CoroutineScope

import java.util.concurrent.atomic.AtomicReference

import okio.FileSystem
import okio.Path

internal class DeleteAfterEmit(private val name: AtomicReference<String?>, private val fileSystem: FileSystem, private val path: Path, private val projects: LocalProjects) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? = try {
        // Removes the named project, if any; the path is deleted either way.
        name.get()?.let {
            projects.removeProject(it)
            projects.events.tryEmit(Unit)
        }
    } finally {
        // This sits in finally, so it runs even when removeProject or tryEmit throws.
        fileSystem.deleteRecursively(path)
    }
}
