/*
 * Adapts the view model's declineRangeAdvice into a no-argument function value.
 */
package com.taltevex.app.ui.sing

internal class DeclineRangeAdviceRef(private val model: SingViewModel) : () -> Unit {

    override fun invoke() {
        model.declineRangeAdvice()
    }
}
