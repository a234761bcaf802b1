/*
 * Click handler that opens a song's project in sing mode, launching the work in the given scope so
 * the click returns at once.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.EditMode
import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SingSongAction(
    private val scope: CoroutineScope,
    private val model: LibraryViewModel,
    private val song: SongSummary,
    private val onDone: (String) -> Unit,
    private val onFail: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // Results arrive later through onDone or onFail, once the coroutine runs.
            model.openProject(song, onDone, onFail, EditMode.Sing)
        }
    }
}
