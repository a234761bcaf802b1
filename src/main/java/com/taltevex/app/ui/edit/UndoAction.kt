/*
 * Wraps the view model's undo as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class UndoAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.undo()
}
