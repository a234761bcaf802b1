/*
 * A click handler that opens a shared-song offer for a locked summary and otherwise passes the
 * summary's id to onSelect.
 */
package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary

class SongClickAction(private val summary: SongSummary, private val onSelect: (String) -> Unit) : () -> Unit {
    override fun invoke() = onClick()
    private fun onClick() {
        if (summary.locked) {
            // The offer message is the sharedByLabel text for this summary followed by a period.
            ProOfferState.select(ProFeature.SharedSong, "${sharedByLabel(summary)}.")
        } else {
            onSelect(summary.id)
        }
    }
}
