/*
 * Wraps SingViewModel.onBackground as a no-argument function object, so every invoke triggers
 * exactly one call.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class OnBackgroundRef(private val receiver: SingViewModel) : () -> Unit {
    fun callOnBackground() {
        receiver.onBackground()
    }

    override fun invoke() {
        callOnBackground()
    }
}
