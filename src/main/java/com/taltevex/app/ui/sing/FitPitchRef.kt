/*
 * Packages SingViewModel.fitPitch as a no-argument function object, so each invoke makes one call.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class FitPitchRef(private val receiver: SingViewModel) : () -> Unit {
    fun callFitPitch() {
        receiver.fitPitch()
    }

    override fun invoke() {
        callFitPitch()
    }
}
