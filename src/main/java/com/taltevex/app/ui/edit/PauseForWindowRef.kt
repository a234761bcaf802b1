/*
 * Wraps model.pauseForWindow as a plain no-argument function value.
 */
package com.taltevex.app.ui.edit

internal class PauseForWindowRef(private val model: EditorViewModel) : () -> Unit {
    override fun invoke() {
        model.pauseForWindow()
    }
}
