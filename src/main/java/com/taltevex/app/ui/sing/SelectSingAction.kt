package com.taltevex.app.ui.sing

import androidx.compose.d.aB

internal class SelectSingAction(
    private val singing: Singing,
    private val selected: aB<Singing?>,
) : () -> Unit {
    override fun invoke() {
        // Marks this singing as the current selection.
        selected.setSelectedSinging(singing)
    }
}
