/*
 * Suspend action that flushes the host only when no index was given and otherwise does nothing.
 */
package com.taltevex.app.ui.edit

import kotlinx.coroutines.CoroutineScope

internal class ClearNoteAction(private val index: Int?, private val host: EditorHost) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (index == null) {
            host.flush()
        }
    }
}
