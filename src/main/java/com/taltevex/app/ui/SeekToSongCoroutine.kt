/*
 * Suspend block that applies a stored seek to the sing view model when the model is muted and the
 * stored pair names this song, then clears the pair.
 */
package com.taltevex.app.ui

import com.taltevex.app.ui.sing.SingViewModel
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

internal class SeekToSongCoroutine(
    private val model: SingViewModel,
    private val pairState: MutableState<Pair<String, Double>>,
    private val name: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!model.isMuted) return
        val seek = readPairState(pairState) ?: return
        if (seek.first != name) return
        model.seekTo(seek.second)
        clearPairState(pairState, null)
    }
}
