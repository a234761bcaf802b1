/*
 * Adds a list of tracks to the song held by an EditorViewModel, storing each in the repository
 * with a history entry. In split mode it first promotes the music entry to the backing: it stores
 * the file, loads the audio, sets engine slot 0, builds the waveform off the main thread and
 * disables the kept track. Added tracks then go to the view model in one batch, a status is chosen
 * and the editor refreshed.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.currentTimeMillis
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.model.SongTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Adds [tracks] to the song behind [model]. When [isSplit] is set, the split music first
 * becomes the backing and the previous backing is kept as a disabled track.
 *
 * Failures are reported and shown; the pending label is always cleared.
 */
internal class AddTracks(
    private val isSplit: Boolean,
    private val editor: TrackEditor,
    private val model: EditorViewModel,
    private val tracks: List<TrackState>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (isSplit) {
                // Without a music entry nothing is added, but because the return sits inside the
                // try block, the finally block still clears the pending label.
                val music = editor.findEntry(TrackSource.Music) ?: return
                val backing = editor.findEntry(TrackSource.Original)
                val backingName = backing?.title ?: "Original"

                // The returned path becomes the new backing, and the returned track is named in
                // the history entry and disabled at the end of this block.
                val (kept, keptTrack) = model.projects.addAudioFile(
                    model.songId, music.path, backingName,
                )
                model.projects.appendHistory(model.songId, HistoryEntry(
                    timeMs = currentTimeMillis(),
                    kind = "model",
                    detail = "The backing split with ${editor.label}: the music is the " +
                        "backing now, the backing as it was kept as " + '\u201c' +
                        keptTrack.name + '\u201d',
                    model = editor.label,
                ))

                // Audio is loaded before any backing field changes, so a load failure leaves the
                // path and project as they were.
                val audio = model.container.intakeAudio.loadAudio(kept, model.selectedIndex)
                model.backingPath = kept
                model.project = model.project?.copy(
                    backing = kept.substringAfterLast('/'),
                )
                model.backingLabel = "Backing"
                // With a null engine the call is skipped.
                model.engine?.setTrack(0, audio.handle)
                // The "backing" key replaces any earlier waveform for it.
                val waveform = withContext(Dispatchers.Default, WaveformFetcher(audio))
                model.waveforms = model.waveforms + ("backing" to waveform)
                model.setTrackEnabled(keptTrack, false)
            }

            // Collected so the editor receives all tracks in one call after the loop.
            val added = mutableListOf<Pair<SongTrack, String>>()
            for (track in tracks) {
                val song = model.container.repository.addTrack(
                    songId = model.songId,
                    audioPath = track.path,
                    kind = track.track.trackKind,
                    name = track.title.ifBlank { track.track.label },
                )
                added += song to track.track.trackKind
                // Tracks from the original source get a "track" entry and no model name; split
                // stems get a "model" entry naming the stem and editor.
                model.projects.appendHistory(model.songId, HistoryEntry(
                    timeMs = currentTimeMillis(),
                    kind = if (track.track == TrackSource.Original) "track" else "model",
                    detail = if (track.track == TrackSource.Original) {
                        "Track " + '\u201c' + song.name + '\u201d' +
                            " added from " + '\u201c' + editor.source.name + '\u201d'
                    } else {
                        "Track " + '\u201c' + song.name + "\u201d added: the " +
                            track.track.label.lowercase() + " split from " + '\u201c' +
                            editor.title + "\u201d with " + editor.label
                    },
                    model = editor.label.takeIf { track.track != TrackSource.Original },
                ))
                // Voice tracks are added disabled.
                model.setTrackEnabled(song, track.track != TrackSource.Voice)
            }
            // Sampled first so the status can tell whether addTracksToEditor filled the backing
            // slot.
            val backingBefore = model.hasBacking
            model.addTracksToEditor(added)

            // The first matching branch wins. For example, if the batch fills the backing slot and
            // three tracks were added, the status names the backing and adds "; 2 more as tracks".
            model.status = when {
                backingBefore && !model.hasBacking ->
                    '\u201c' + model.backingName + "\u201d is the backing" +
                        (if (added.size > 1) "; ${added.size - 1} more as tracks" else "")
                isSplit ->
                    "The music is the backing now; the backing as it was is kept as a track."
                tracks.size == 1 -> '\u201c' + tracks.single().title + "\u201d added"
                else -> "${tracks.size} tracks added"
            }
            model.refreshEditor()
        } catch (e: CancellationException) {
            // Rethrown so that cancellation propagates instead of being reported as an error.
            throw e
        } catch (e: Exception) {
            // Tracks already stored before the failure stay stored.
            model.container.hubReportApi.report("editor.audio.add", e)
            model.showError("Could not add the audio: ${e.message}")
        } finally {
            model.pendingLabel = null
        }
    }
}
