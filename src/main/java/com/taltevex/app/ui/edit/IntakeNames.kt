package com.taltevex.app.ui.edit

import com.taltevex.app.AppContainer
import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.data.PluginRepository
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

// The intake's files (SplitTask, AddTracks, AudioIntakeDialog, PlayPartAction) name the members of
// TrackEditor, TrackState and the app container differently; these map their names onto them.

/** One part of an intake (the original, the voice or the music). */
typealias IntakePart = TrackState

val TrackState.kind: TrackSource get() = track
var TrackState.included: Boolean
    get() = enabled
    set(value) {
        enabled = value
    }
val TrackState.label: String get() = title

internal var TrackEditor.tracks: List<TrackState>
    get() = entries
    set(value) {
        entries = value
    }
internal val TrackEditor.parts: List<TrackState> get() = entries
internal var TrackEditor.progress: Float?
    get() = volume
    set(value) {
        volume = value
    }
internal val TrackEditor.splitProgress: Float? get() = volume
internal val TrackEditor.playingPart: TrackSource? get() = kind
internal fun TrackEditor.setKind(value: TrackSource?) {
    kind = value
}
internal val TrackEditor.directory: Path get() = work
internal val TrackEditor.origin: Path get() = source
internal val TrackEditor.sourceTitle: String get() = title
internal val TrackEditor.sourceTrack: String? get() = lane

/** The lane the split audio came from; an intake of a new file has none. */
internal val TrackEditor.sheet: String? get() = lane
internal fun TrackEditor.trackOf(kind: TrackSource) = findEntry(kind)

/** The split parts are named "Vocals" and "Music" when the audio has no title of its own. */
internal val TrackEditor.useShortLabels: Boolean get() = title.isBlank()

/** The model the split was made with; the intake counts as split once it is set. */
internal var TrackEditor.splitModelId: String?
    get() = label
    set(value) {
        label = value
    }
internal val TrackEditor.splitterName: String? get() = label
internal val TrackEditor.isSplit: Boolean get() = hasLabel
internal val TrackEditor.replacesBacking: Boolean get() = isComplete
internal val TrackEditor.canBecomeBacking: Boolean get() = isBacking
internal var TrackEditor.musicAsBacking: Boolean
    get() = enabled
    set(value) {
        enabled = value
    }
internal val TrackEditor.trackCount: Int get() = countActive()

/** The runner the model is split with; blank for a catalogue entry that names none. */
val DownloadableModel.label: String get() = runner
val DownloadableModel.name: String get() = id

val AppContainer.modelStore: PluginRepository get() = pluginRepository
fun PluginRepository.pathOf(model: DownloadableModel): Path = modelDir(model)
val AppContainer.reporter: AppContainer.HubReportApi get() = hubReportApi
fun AppContainer.HubReportApi.captureException(tag: String, error: Throwable) = report(tag, error)

/** Audio files the intake decodes by path, such as a new backing. */
internal val AppContainer.intakeAudio: IntakeAudio get() = IntakeAudio()

internal class IntakeAudio {
    /** Decodes the audio file at [path] for engine slot [slot]. */
    fun loadAudio(path: String, slot: Int): AudioClip {
        val pcm = FileSystem.SYSTEM_TEMPORARY_DIRECTORY / "taltevex-tracks" / "slot$slot-${path.toPath().name}.pcm"
        FileSystem.SYSTEM.createDirectories(pcm.parent!!)
        if (NativeEngine.decode(path.toPath(), pcm, 0) != 0) throw EditorException("Could not read “${path.toPath().name}”.")
        return AudioClip(pcm)
    }
}

internal val AudioClip.handle: Path get() = path

fun com.taltevex.app.ui.share.AudioPreviewPlayer.isPlaying(): Boolean = isPlaying

internal typealias DownloadModelReference = DownloadModelFunc
internal typealias StopModelDownloadReference = StopModelDownloadFunc
