/*
 * Click callback that passes this singing to setEditingSinging on the shared single-singing state.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState

internal class UnselectSingingAction(
    private val singing: Singing,
    private val selected: MutableState<Singing?>,
) : () -> Unit {
    override fun invoke() {
        selected.setEditingSinging(singing)
    }
}
