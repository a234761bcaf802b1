package com.taltevex.app.ui

import androidx.compose.b.g.C
import kotlinx.coroutines.CoroutineScope

class ListEndCheck(
    private val listState: C,
    private val model: LibraryViewModel,
) : suspend (CoroutineScope) -> Unit {
    /**
     * One-shot version of the end check that loads only while the model reports syncing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val info = listState.i()
        if (!model.isSyncing) return
        // An empty list yields index 0, which passes against a total below seven.
        val last = info.a().lastOrNull()?.a() ?: 0
        if (last >= info.d() - 6) {
            model.loadSongs()
        }
    }
}
