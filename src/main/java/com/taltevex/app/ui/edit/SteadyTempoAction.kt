/*
 * Wraps the view model's steady tempo switch as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class SteadyTempoAction(private val viewModel: EditorViewModel) : () -> Unit {
    override fun invoke() = viewModel.useSteadyTempo()
}
