/*
 * Runs as a suspend action that imports an audio file as a new track, logs it in the project
 * history, adds it to the editor model with a default mix, and then reports back through onAdded.
 * Any failure other than cancellation is shown as an error, and the pending label is cleared on
 * every path.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.currentTimeMillis
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.model.TrackMix
import kotlinx.coroutines.CoroutineScope
import okio.Path
import java.util.concurrent.CancellationException

class AddTrackAction(private val path: Path, private val model: EditorViewModel, private val kind: String, private val onAdded: (String) -> Unit) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Track name is the file name without its extension, at most 120 characters.
            val trackName = path.name.substringBeforeLast('.').take(120)
            val track = model.deps().songs()
                .addTrack(model.projectId(), path, kind, trackName)
            model.localProjects().addEntry(
                model.projectId(),
                HistoryEntry(
                    currentTimeMillis(),
                    "Track added from “${path.name}”",
                    "track",
                ),
            )
            model.setTracks(model.tracks() + track)
            // The first TrackMix argument is false only for kind "vocals"; every new track gets
            // 0.8 as its second value.
            model.setTrackMixes(model.trackMixes() + (track.id to TrackMix(kind != "vocals", 0.8)))
            model.refreshTrackList()
            // Runs after setTracks, so the count includes the new track; one existing track gives
            // 2.
            model.onTrackAdded(model.tracks().size, track)
            model.showStatus("“" + trackName + "” added")

            // When backing is needed, onAdded is called with "backing" only if attachBacking
            // returns non-null, and otherwise not at all.
            if (model.needsBacking()) {
                val backing = model.attachBacking(track.id)
                if (backing != null) onAdded("backing")
            } else {
                onAdded(track.id)
            }
        } catch (t: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of showing an error.
            if (t is CancellationException) throw t
            model.showError("Could not add the track: " + t.message)
        } finally {
            model.setPendingLabel(null)
        }
    }
}
