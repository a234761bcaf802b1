package com.taltevex.app.ui.sing

import androidx.lifecycle.viewModelScope
import com.taltevex.app.DesktopPlatform
import com.taltevex.app.ToastMessage
import com.taltevex.app.audio.AudioExporter
import com.taltevex.app.audio.AudioFormat
import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.ui.share.AudioPreviewPlayer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

// The sing view model's audio export of a hit under the names HitAudioDialog and
// ExportSingingAction call: the hit's voice mixed with the song's own tracks by the share renderer.

/** Opens the hit's audio dialog ([HitAudioDialog]) when [export] is asked for. */
fun SingViewModel.startSinging(singing: Singing, export: Boolean) {
    if (export) openHitAudio(singing)
}

/** WAV always; MP3 where the engine finds its LAME encoder. */
val SingViewModel.availableFormats: List<AudioFormat>
    get() = if (DesktopPlatform.findMp3Lame() != null) AudioFormat.entries else listOf(AudioFormat.Wav)

/** The hit is exported to a file chosen here, not downloaded. */
val SingViewModel.isDownload: Boolean get() = false

val SingViewModel.hasBackingTrack: Boolean get() = currentSong?.notesOnly == false

val SingViewModel.hasNotes: Boolean get() = isNotesTrackEnabled()

val SingViewModel.hasMetronome: Boolean get() = isMetronomeEnabled()

/** A preview player at [sampleRate] that pauses the song through the share's action queue. */
fun SingViewModel.createAudioExportPlayer(sampleRate: Int): AudioPreviewPlayer =
    AudioPreviewPlayer(share.actionQueue, sampleRate, fileStore)

/**
 * The whole song's mix of the hit [SingViewModel.singing] with the backing, and the notes on the
 * piano or the metronome when asked: the share dialog's item of those tracks, mixed by its renderer.
 */
suspend fun SingViewModel.preparePreview(withNotes: Boolean, withClick: Boolean): PcmAudio {
    val take = checkNotNull(singing) { "No hit is chosen" }
    share.voiceOf(take)
    val ids = listOfNotNull(take.id, "backing", "notes".takeIf { withNotes }, "metronome".takeIf { withClick })
    val item = ShareSource(this).createItem(ids, null, null)
    return ClipRenderer(item, 0.0, durationSec)()
}

/** Writes the mix of [preparePreview] in [format] to a file chosen with the platform's save dialog. */
fun SingViewModel.exportSong(format: AudioFormat, withNotes: Boolean, withClick: Boolean) {
    val take = singing ?: return
    viewModelScope.launch {
        val target = share.platform.buildPath("Save the audio", "${take.name}${format.extension}") ?: return@launch
        try {
            AudioExporter.writeAudioFile(share.platform, preparePreview(withNotes, withClick), target, format)
            share.toasts.show(ToastMessage("Saved ${target.name}"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            share.toasts.show(ToastMessage("The audio could not be saved: ${e.message}"))
        }
    }
}
