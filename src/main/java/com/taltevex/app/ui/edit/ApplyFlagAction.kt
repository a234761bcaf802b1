/*
 * Semantics block that marks the receiving node as focused exactly when the constructor's enabled
 * flag is true.
 */
package com.taltevex.app.ui.edit

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.focused

internal class ApplyFlagAction(
    private val enabled: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.focused = enabled
    }
}
