/*
 * Adapts the view model's changeTempo into a function value that passes the tempo through
 * unchanged.
 */
package com.taltevex.app.ui.sing

internal class ChangeTempoRef(private val model: SingViewModel) : (Double) -> Unit {

    override fun invoke(tempo: Double) {
        model.changeTempo(tempo)
    }
}
