/*
 * Click callback running toggleSelection for this singing on the shared, nullable set of selected
 * ids.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState

internal class SelectSingingAction(
    private val singing: Singing,
    private val selected: MutableState<Set<String>?>,
) : () -> Unit {
    override fun invoke() {
        selected.toggleSelection(singing)
    }
}
