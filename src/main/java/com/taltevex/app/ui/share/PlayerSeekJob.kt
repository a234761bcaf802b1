/*
 * Scrolls a ScrollState to the index held in state, reading that index only when the coroutine
 * runs.
 */
package com.taltevex.app.ui.share

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Moves [clock] to the position held in [state]. */
internal class PlayerSeekJob(
    private val clock: ScrollState,
    private val state: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // scrollTo jumps without animation and suspends until the scroll is applied.
        clock.scrollTo(ChoiceCard.readIndex(state))
    }
}
