/*
 * Exposes SingViewModel.chooseSnippet as a two-Double function value, and invoke forwards both
 * arguments in the same order: first p1, then p2.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class ChooseSnippetRef(private val receiver: SingViewModel) : (Double, Double) -> Unit {
    fun callChooseSnippet(d: Double, d1: Double) {
        receiver.chooseSnippet(d, d1)
    }

    override fun invoke(p1: Double, p2: Double) {
        callChooseSnippet(p1, p2)
    }
}
