/*
 * Forwards each tempo it is invoked with, unchanged, to SingViewModel.changeTempo.
 */
package com.taltevex.app.ui.sing

internal class TempoChangeFunction(
    private val viewModel: SingViewModel,
) : (Double) -> Unit {
    override fun invoke(tempo: Double) {
        viewModel.changeTempo(tempo)
    }
}
