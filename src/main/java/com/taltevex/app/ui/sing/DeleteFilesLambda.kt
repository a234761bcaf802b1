/*
 * Recursively deletes the take directory of each id, as a suspend function object run in a
 * coroutine scope.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

internal class DeleteFilesLambda(
    private val ids: Collection<String>,
    private val takes: VideoTakes,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (id in ids) {
            // A failure is swallowed, so the later ids are still deleted.
            runCatching { takes.fileSystem.deleteRecursively(takes.singingDir(id)) }
        }
    }
}
