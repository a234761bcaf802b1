/*
 * Wraps the view model's UltraStar import apply as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class UltraStarImportAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.applyUltraStarImport()
}
