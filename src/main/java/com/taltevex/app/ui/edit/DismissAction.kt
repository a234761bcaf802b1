/*
 * Callback that clears the shared offset state to null, whatever value it held.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DismissAction(
    private val offsetState: MutableState<Offset?>,
) : () -> Unit {
    override fun invoke() {
        offsetState.value = null
    }
}
