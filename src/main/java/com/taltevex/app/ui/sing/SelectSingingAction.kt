package com.taltevex.app.ui.sing

import androidx.compose.d.aB

internal class SelectSingingAction(
    private val singing: Singing,
    private val selected: aB<Set<String>?>,
) : () -> Unit {
    override fun invoke() {
        // Toggles this singing's membership in the selected id set.
        selected.toggleSelection(singing)
    }
}
