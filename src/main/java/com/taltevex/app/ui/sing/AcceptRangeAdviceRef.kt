/*
 * Adapts the view model's acceptRangeAdvice into a no-argument function value.
 */
package com.taltevex.app.ui.sing

internal class AcceptRangeAdviceRef(private val model: SingViewModel) : () -> Unit {

    override fun invoke() {
        model.acceptRangeAdvice()
    }
}
