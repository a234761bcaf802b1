/*
 * Wraps the view model's SRT import apply as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class SrtImportAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.applySrtImport()
}
