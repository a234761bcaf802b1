/*
 * A callback that writes the captured song summary into the shared state holder, replacing any
 * earlier value, including null.
 */
package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary
import androidx.compose.runtime.MutableState

class SelectSongAction(private val summary: SongSummary, private val state: MutableState<SongSummary?>) : () -> Unit {
    override fun invoke() = run()
    private fun run() { state.value = summary }
}
