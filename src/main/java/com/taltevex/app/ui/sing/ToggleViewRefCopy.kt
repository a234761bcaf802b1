/*
 * Adapts the view model's toggleView into a no-argument function value.
 */
package com.taltevex.app.ui.sing

internal class ToggleViewRefCopy(private val model: SingViewModel) : () -> Unit {

    override fun invoke() {
        model.toggleView()
    }
}
