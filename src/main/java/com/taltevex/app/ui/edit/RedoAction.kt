/*
 * Wraps the view model's redo as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class RedoAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.redo()
}
