/*
 * Wraps SingViewModel.changeView as a (RollView) -> Unit function object, and each invoke passes
 * its RollView straight through.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class ChangeViewRef(private val receiver: SingViewModel) : (RollView) -> Unit {
    fun callChangeView(q: RollView) {
        receiver.changeView(q)
    }

    override fun invoke(p1: RollView) {
        callChangeView(p1)
    }
}
