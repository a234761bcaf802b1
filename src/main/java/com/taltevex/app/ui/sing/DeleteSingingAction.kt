package com.taltevex.app.ui.sing

internal class DeleteSingingAction(
    private val model: SingViewModel,
    private val singing: Singing,
) : () -> Unit {
    override fun invoke() {
        // A tap plays this singing, or stops it while it plays.
        model.toggleSinging(singing)
    }
}
