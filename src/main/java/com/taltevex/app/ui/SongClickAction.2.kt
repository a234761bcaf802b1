/*
 * Decides what a tap on a song does: drafts open straight into edit mode in a new coroutine, while
 * other songs are stored as a pending song-and-callback pair.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import com.taltevex.app.data.EditMode
import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SongClickAction(
    private val song: SongSummary,
    private val onDone: (String) -> Unit,
    private val scope: CoroutineScope,
    private val pendingSong: MutableState<Pair<SongSummary, (String) -> Unit>?>,
    private val model: LibraryViewModel,
    private val onFail: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // The draft flag alone picks the branch.
        if (song.draft) {
            scope.launch {
                model.openProject(song, onDone, onFail, EditMode.Edit)
            }
        } else {
            // Only the song and onDone are stored, and onFail is not kept in the pair.
            setPendingPair(pendingSong, song to onDone)
        }
    }
}
