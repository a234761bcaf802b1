package com.taltevex.app.ui

import androidx.compose.d.aB
import com.taltevex.app.model.SongSummary

/**
 * Click handler that writes this summary to the state through writeSongUpdate.
 */
class SongUpdateAction(
    private val summary: SongSummary,
    private val state: aB<SongSummary?>,
) : () -> Unit {
    override fun invoke() = run()

    private fun run() {
        writeSongUpdate(state, summary)
    }
}
