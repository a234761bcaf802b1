/*
 * Calls the view model's stop-for-window, exposed as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class StopWindowAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.stopForWindow()
}
