/*
 * Wraps the view model's detect opening as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class OpenDetectAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.openDetect()
}
