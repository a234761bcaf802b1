/*
 * Clears the label by calling setText with null, but only when the model has no current singing
 * entry; otherwise it leaves the text unchanged.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ResetSingingIdState(
    private val model: SingViewModel,
    private val labelState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (model.singing == null) {
            setText(labelState, null)
        }
    }
}
