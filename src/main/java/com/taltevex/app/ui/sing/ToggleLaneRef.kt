/*
 * Exposes SingViewModel.toggleLane as a (String) -> Unit callback, and each invoke forwards the
 * lane string directly.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class ToggleLaneRef(private val receiver: SingViewModel) : (String) -> Unit {
    fun callToggleLane(s: String) {
        receiver.toggleLane(s)
    }

    override fun invoke(p1: String) {
        callToggleLane(p1)
    }
}
