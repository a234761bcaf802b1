/*
 * Adapts the view model's setGuide into a function value that passes the Boolean through
 * unchanged.
 */
package com.taltevex.app.ui.sing

internal class SetGuideRef2(private val model: SingViewModel) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        model.setGuide(enabled)
    }
}
