/*
 * Packages SingViewModel.toggleView as a no-argument function object, so each invoke makes one
 * call.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class ToggleViewRef(private val receiver: SingViewModel) : () -> Unit {
    fun callToggleView() {
        receiver.toggleView()
    }

    override fun invoke() {
        callToggleView()
    }
}
