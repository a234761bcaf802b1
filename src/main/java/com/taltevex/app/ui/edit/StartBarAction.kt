/*
 * Wraps the view model's start-bar-here call as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class StartBarAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.startBarHere()
}
