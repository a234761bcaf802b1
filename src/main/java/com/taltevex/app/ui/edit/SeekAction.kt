/*
 * Forwards a seek position, given as a Double, to the view model.
 */
package com.taltevex.app.ui.edit

internal class SeekAction(private val viewModel: EditorViewModel) : (Double) -> Unit {
    override fun invoke(position: Double) = viewModel.seek(position)
}
