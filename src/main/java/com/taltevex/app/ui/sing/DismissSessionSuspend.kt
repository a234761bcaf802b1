/*
 * Coroutine body that does nothing unless dismissed is true; in that case it calls pauseIfPlaying
 * and, if the model has vocals, turns recording off.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope

internal class DismissSessionSuspend(
    private val dismissed: Boolean,
    private val model: SingViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (dismissed) {
            model.pauseIfPlaying()
            if (model.hasVocals) model.setRecording(recording = false)
        }
    }
}
