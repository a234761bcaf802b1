/*
 * Adapts an EditorViewModel receiver into a no-argument closeIntake call.
 */
package com.taltevex.app.ui.edit

internal class CloseIntakeReference(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        (receiver as EditorViewModel).closeIntake()
    }
}
