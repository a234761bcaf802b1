package com.taltevex.app.ui

import androidx.compose.d.L
import androidx.compose.d.g.w
import androidx.navigation.NavBackStackEntry

class BackStackEntryCleaner(
    private val firstStore: w,
    private val entry: NavBackStackEntry,
    private val secondStore: w,
) : L {
    /**
     * Removes this entry's id from both stores when the entry's scope is disposed.
     */
    override fun dispose() {
        firstStore.remove(entry.id)
        secondStore.remove(entry.id)
    }
}
