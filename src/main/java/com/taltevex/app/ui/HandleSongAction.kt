/*
 * A no-argument callback that calls toggleHubSaved on the library model for the one captured song
 * summary.
 */
package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary

class HandleSongAction(
    private val model: LibraryViewModel,
    private val summary: SongSummary,
) : () -> Unit {
    override fun invoke() = run()
    private fun run() { model.toggleHubSaved(summary) }
}
