/*
 * Forwards each volume it is invoked with, unchanged, to SingViewModel.setPianoVolume.
 */
package com.taltevex.app.ui.sing

internal class PianoVolumeFunction(
    private val viewModel: SingViewModel,
) : (Float) -> Unit {
    override fun invoke(volume: Float) {
        viewModel.setPianoVolume(volume)
    }
}
