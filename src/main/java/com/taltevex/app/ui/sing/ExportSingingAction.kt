/*
 * Click callback that starts this singing with export set to true.
 */
package com.taltevex.app.ui.sing

internal class ExportSingingAction(
    private val model: SingViewModel,
    private val singing: Singing,
) : () -> Unit {
    override fun invoke() {
        model.startSinging(singing, export = true)
    }
}
