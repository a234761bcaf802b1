package com.taltevex.app.ui

import androidx.compose.d.aB
import com.taltevex.app.model.SongSummary

/**
 * Click handler that stores this summary as the selected song in the given state.
 */
class SelectSongAction(private val summary: SongSummary, private val state: aB<SongSummary?>) : () -> Unit {
    override fun invoke() = run()
    private fun run() { writeSelectedSong(state, summary) }
}
