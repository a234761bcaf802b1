/*
 * Click callback that hands this singing to setSelectedSinging on the shared single-singing state.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState

internal class SelectSingAction(
    private val singing: Singing,
    private val selected: MutableState<Singing?>,
) : () -> Unit {
    override fun invoke() {
        selected.setSelectedSinging(singing)
    }
}
