/*
 * Adapts the view model's fitKeyToRange into a no-argument function value.
 */
package com.taltevex.app.ui.sing

internal class FitKeyRef(private val model: SingViewModel) : () -> Unit {

    override fun invoke() {
        model.fitKeyToRange()
    }
}
