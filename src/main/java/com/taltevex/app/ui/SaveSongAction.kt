/*
 * Click handler that launches a coroutine in the given scope to open a song's project, passing
 * both outcome callbacks through.
 */
package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SaveSongAction(
    private val scope: CoroutineScope,
    private val model: LibraryViewModel,
    private val song: SongSummary,
    private val onDone: (String) -> Unit,
    private val onFail: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // Launching returns at once, so the click never waits; no mode is passed, so openProject's
        // default applies.
        scope.launch {
            model.openProject(song, onDone, onFail)
        }
    }
}
