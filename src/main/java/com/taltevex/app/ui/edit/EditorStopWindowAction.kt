/*
 * Wraps the view model's stop-for-window call as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class EditorStopWindowAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.stopForWindow()
}
