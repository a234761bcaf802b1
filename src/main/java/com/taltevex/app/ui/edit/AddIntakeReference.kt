/*
 * Adapts an EditorViewModel receiver into a no-argument addIntake call.
 */
package com.taltevex.app.ui.edit

internal class AddIntakeReference(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        (receiver as EditorViewModel).addIntake()
    }
}
