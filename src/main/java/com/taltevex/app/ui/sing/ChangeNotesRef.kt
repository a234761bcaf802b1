/*
 * Adapts SingViewModel.changeNotesOn to a (Boolean) -> Unit value, so each invoke forwards its
 * flag unchanged.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class ChangeNotesRef(private val receiver: SingViewModel) : (Boolean) -> Unit {
    fun callChangeNotesOn(z: Boolean) {
        receiver.changeNotesOn(z)
    }

    override fun invoke(p1: Boolean) {
        callChangeNotesOn(p1)
    }
}
