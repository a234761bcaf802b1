/*
 * Adapts a receiver into a callback that calls EditorViewModel.discardRange on it; a receiver of
 * any other type fails the cast.
 */
package com.taltevex.app.ui.edit

internal class DiscardRangeRef(private val receiver: Any) : Function0<Unit> {
    override fun invoke() {
        (receiver as EditorViewModel).discardRange()
    }
}
