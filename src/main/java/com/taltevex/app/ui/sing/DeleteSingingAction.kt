package com.taltevex.app.ui.sing

internal class DeleteSingingAction(
    private val model: SingViewModel,
    private val singing: Singing,
) : () -> Unit {
    override fun invoke() {
        // Delete goes through the model's toggle for this singing.
        model.toggleSinging(singing)
    }
}
