/*
 * Adapts SingViewModel.setGuide to a (Boolean) -> Unit value, so each invoke forwards the flag as
 * given.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class SetGuideRef(private val receiver: SingViewModel) : (Boolean) -> Unit {
    fun callSetGuide(z: Boolean) {
        receiver.setGuide(z)
    }

    override fun invoke(p1: Boolean) {
        callSetGuide(p1)
    }
}
