/*
 * Runs as a suspend block that disarms recording on the model by calling setRecordArmed(false)
 * each time it runs.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

class ResetSingingFlag(private val model: SingViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.setRecordArmed(false)
    }
}
