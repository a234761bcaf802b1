/*
 * Adapts an EditorViewModel receiver into a no-argument stopIntakeSplit call.
 */
package com.taltevex.app.ui.edit

internal class StopIntakeSplitReference(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        (receiver as EditorViewModel).stopIntakeSplit()
    }
}
