/*
 * Opens a song's project in edit mode and reports the outcome through the success or failure
 * callback.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.EditMode
import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.CoroutineScope

class EditCoroutine(
    private val model: LibraryViewModel,
    private val song: SongSummary,
    private val onDone: (String) -> Unit,
    private val onFail: (String) -> Unit,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // This suspends the caller rather than launching a new coroutine.
        model.openProject(song, onDone, onFail, EditMode.Edit)
    }
}
