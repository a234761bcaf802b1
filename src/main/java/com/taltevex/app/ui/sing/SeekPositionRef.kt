/*
 * Presents SingViewModel.seek as a (Double) -> Unit function, and invoke hands its argument
 * straight to seek.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class SeekPositionRef(private val receiver: SingViewModel) : (Double) -> Unit {
    fun callSeek(d: Double) {
        receiver.seek(d)
    }

    override fun invoke(p1: Double) {
        callSeek(p1)
    }
}
