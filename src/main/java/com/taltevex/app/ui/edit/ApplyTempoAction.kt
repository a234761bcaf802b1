/*
 * Wraps the view model's tempo apply as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class ApplyTempoAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.applyTempo()
}
