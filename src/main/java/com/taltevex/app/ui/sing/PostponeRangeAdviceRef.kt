/*
 * Adapts the view model's postponeRangeAdvice into a no-argument function value.
 */
package com.taltevex.app.ui.sing

internal class PostponeRangeAdviceRef(private val model: SingViewModel) : () -> Unit {

    override fun invoke() {
        model.postponeRangeAdvice()
    }
}
