/*
 * Adapts the view model's stopLoop into a no-argument function value.
 */
package com.taltevex.app.ui.sing

internal class StopLoopRef(private val model: SingViewModel) : () -> Unit {

    override fun invoke() {
        model.stopLoop()
    }
}
