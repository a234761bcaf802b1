package com.taltevex.app.ui.sing

import androidx.compose.d.aB

internal class UnselectSingingAction(
    private val singing: Singing,
    private val selected: aB<Singing?>,
) : () -> Unit {
    override fun invoke() {
        // Hands this singing to the editing slot of the same holder.
        selected.setEditingSinging(singing)
    }
}
