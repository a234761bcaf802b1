package com.taltevex.app.ui

import androidx.compose.b.g.C
import androidx.compose.d.bI
import kotlinx.coroutines.CoroutineScope

// Loads more songs whenever the last visible item comes within six items of the end.
class ScrollEndWatcher(
    private val listState: C,
    private val model: LibraryViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The end check is re-read as the list scrolls, and each true result triggers another
        // load.
        bI.b { isAtEnd(listState) }.collect { atEnd ->
            if (atEnd) {
                model.loadSongs()
            }
        }
    }

    private fun isAtEnd(state: C): Boolean {
        val info = state.i()
        val last = info.a().lastOrNull()?.a() ?: 0
        // With 40 items, reaching index 34 counts as the end; an empty list gives 0 >= -6, so it
        // loads.
        return last >= info.d() - 6
    }
}
