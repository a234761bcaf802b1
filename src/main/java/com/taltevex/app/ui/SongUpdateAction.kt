/*
 * A no-argument callback that stores the captured song summary into the given state holder,
 * overwriting whatever value it held before.
 */
package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary
import androidx.compose.runtime.MutableState

class SongUpdateAction(
    private val summary: SongSummary,
    private val state: MutableState<SongSummary?>,
) : () -> Unit {
    override fun invoke() = run()

    private fun run() {
        state.value = summary
    }
}
