/*
 * Ends a Compose DisposableEffect for one navigation back-stack entry: dispose removes that
 * entry's id from both snapshot sets, whichever of them holds it.
 */
package com.taltevex.app.ui

import androidx.navigation.NavBackStackEntry
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateSet

class BackStackEntryCleaner(
    private val firstStore: SnapshotStateSet<String>,
    private val entry: NavBackStackEntry,
    private val secondStore: SnapshotStateSet<String>,
) : DisposableEffectResult {
    override fun dispose() {
        firstStore.remove(entry.id)
        secondStore.remove(entry.id)
    }
}
