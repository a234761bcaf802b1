/*
 * Adapts SingViewModel.scrollTime into a (Double) -> Unit value, and invoke forwards the Double
 * unchanged.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class ScrollTimeRef(private val receiver: SingViewModel) : (Double) -> Unit {
    fun callScrollTime(d: Double) {
        receiver.scrollTime(d)
    }

    override fun invoke(p1: Double) {
        callScrollTime(p1)
    }
}
