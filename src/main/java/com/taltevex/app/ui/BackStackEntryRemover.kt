/*
 * Acts as a Compose disposable-effect result that, on dispose, removes the given navigation
 * entry's id from a shared observable set of back stack ids.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavBackStackEntry
import androidx.compose.runtime.snapshots.SnapshotStateSet

class BackStackEntryRemover(
    private val backStack: SnapshotStateSet<String>,
    private val entry: NavBackStackEntry,
) : DisposableEffectResult {
    override fun dispose() {
        backStack.remove(entry.id)
    }
}
