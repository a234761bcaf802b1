/*
 * Exposes the sing screen's current song to the share flow by implementing ShareSession over
 * SingViewModel. Properties read the view model on each access, so they follow song changes. Ids
 * from getMetadataFor become AudioClip entries in createItem, and createSegment packs notes, pitch
 * trail and per-note results for a time range.
 */
package com.taltevex.app.ui.sing

import androidx.compose.ui.graphics.ImageBitmap
import com.taltevex.app.ToastMessage
import com.taltevex.app.audio.ActionQueue
import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.ui.share.AudioClip
import com.taltevex.app.ui.share.CoverLoader
import com.taltevex.app.ui.share.ShareItem
import com.taltevex.app.ui.share.ShareSession
import com.taltevex.app.ui.share.SongShareData
import com.taltevex.app.ui.share.detectChanges
import okio.Path

/** Sing share wiring. */
class ShareSource internal constructor(private val viewModel: SingViewModel) : ShareSession {
    override val audioEngine: ActionQueue get() = SingViewModel.getSettings(viewModel).actionQueue
    override val playlist get() = SingViewModel.getSettings(viewModel).platform
    override val dataStore get() = SingViewModel.getFileStore(viewModel)
    /**
     * With no current song, the name falls back to a fixed title and the offset to 0.0.
     */
    override val name get() = viewModel.currentSong?.title ?: "Taltevex"
    override val duration get() = viewModel.durationSec
    override val offset get() = viewModel.currentSong?.media?.videoGap ?: 0.0
    override val tracks get() = viewModel.phrases
    override val extraTracks get() = emptyList<Pair<String, String>>()
    override fun addListener(listener: ToastMessage) =
        SingViewModel.getSettings(viewModel).toasts.show(listener)

    /**
     * "backing" is added unless the song is notes-only, and also when no song is loaded, because
     * the check is then not true. For example, "v1" gives {v1, backing}, while null on a
     * notes-only song gives an empty set.
     */
    override fun getIdsFor(trackId: String?): Set<String> =
        setOfNotNull(trackId, if (viewModel.currentSong?.notesOnly != true) "backing" else null)

    override fun createItem(
        ids: Collection<String>,
        image: ImageBitmap?,
        path: Path?,
    ): ShareItem {
        val song = viewModel.currentSong
        val clips = ids.mapNotNull { id ->
            val source = viewModel.trackSource(song ?: return@mapNotNull null, id) ?: return@mapNotNull null
            val voice = viewModel.voiceTracks.any { it.id == id }
            // Only the generated notes and metronome tracks get an on-demand renderer; all other
            // clips get null.
            val renderer: (suspend (Double, Double) -> PcmAudio)? = if (id == "notes" || id == "metronome") {
                { position, tempo ->
                    SingViewModel.renderTake(
                        viewModel, song, id, 1.0, 0, song.notes,
                        duration, position, tempo,
                    )
                }
            } else {
                null
            }
            AudioClip(
                source,
                voice,
                renderer,
                if (voice) viewModel.presenceOf(id).effective else 0f,
                viewModel.presenceOf(id).style,
                viewModel.clipOptions(song),
            )
        }
        return ShareItem(
            tracks = clips,
            voiceReverb = if (viewModel.isVoiceReverbOn()) viewModel.getVoiceReverb() else 0f,
            coverImage = image,
            coverPath = path,
            offset = viewModel.currentSong?.media?.videoGap ?: 0.0,
        )
    }

    /**
     * Order is the matching voice track, backing unless notes-only, the song's own tracks, then
     * notes and metronome when enabled; the list is empty with no song.
     */
    override fun getMetadataFor(trackId: String?) = buildList {
        val song = viewModel.currentSong
        if (song != null) {
            viewModel.voiceTracks.firstOrNull { it.id == trackId }?.let { add(it.id to it.name) }
            if (!song.notesOnly) {
                add("backing" to "Backing")
            }
            (song.tracks ?: emptyList()).forEach { add(it.id to it.name) }
            if (viewModel.isNotesTrackEnabled()) add("notes" to "Notes (piano)")
            if (viewModel.isMetronomeEnabled()) add("metronome" to "Metronome")
        }
    }

    override fun createSegment(trackId: String?, from: Double, to: Double): SongShareData? {
        val song = viewModel.currentSong ?: return null
        // A null id or a missing cache entry leaves the melody or readings null.
        val melody = trackId?.let { viewModel.getScorerCache()[it] }
        val readings = trackId?.let { viewModel.getReadingsCache()[it] }
        // Change points are detected only when readings exist for the track; otherwise the list is
        // empty.
        val stitches = readings?.let { detectChanges(song.notes, it, viewModel.guideTolerance, viewModel.isCountIn()) }
            ?: emptyList()
        return SongShareData(
            song.title, song.artist.takeUnless { it.isBlank() }, song.notes, viewModel.phrases,
            melody?.pitchTrail()?.toList() ?: emptyList(), song.notes.indices.map({ melody?.noteResult(it) }),
            from, to, stitches, showScore = true, countIn = viewModel.isCountIn(),
        )
    }

    override suspend fun loadArtwork(): Pair<ImageBitmap?, Path?> {
        val profile = viewModel.getProfileStore()
        return CoverLoader.loadCover(profile, viewModel.currentSong?.media)
    }

}
