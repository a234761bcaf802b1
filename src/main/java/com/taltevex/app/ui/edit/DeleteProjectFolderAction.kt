/*
 * Recursively deletes the editor's work folder; mustExist is false, and runCatching swallows any
 * thrown failure.
 */
package com.taltevex.app.ui.edit

import kotlinx.coroutines.CoroutineScope
import okio.FileSystem

class DeleteProjectFolderAction(private val editor: TrackEditor) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { FileSystem.SYSTEM.deleteRecursively(editor.work, false) }
    }
}
