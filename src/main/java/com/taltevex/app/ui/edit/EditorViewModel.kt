package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltevex.app.AppContainer
import com.taltevex.app.audioInput
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.data.LocalProject
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.model.Note
import com.taltevex.app.model.SongSettings
import com.taltevex.app.model.SongTrack
import com.taltevex.app.model.TrackMix
import com.taltevex.app.data.SongMatcher
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.music.MidiNotePart
import com.taltevex.app.music.PitchRange
import com.taltevex.app.music.TempoEstimate
import com.taltevex.app.audio.AudioClip
import com.taltevex.app.randomUuid
import okio.FileSystem
import com.taltevex.app.music.UltraStarSong
import okio.Path
import com.taltevex.app.music.extendToNextNotes
import com.taltevex.app.ui.AudioEngineSource
import com.taltevex.app.ui.PluginSection
import com.taltevex.app.ui.PluginsScreen
import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.data.ModelTask
import com.taltevex.app.data.PluginRepository
import com.taltevex.app.model.VoiceTrack
import com.taltevex.app.audio.createModelLoader
import com.taltevex.app.music.resampleSignal
import com.taltevex.app.music.transcribeChunks
import com.taltevex.app.music.NoteRefiner
import com.taltevex.app.music.transcribeNotes
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import com.taltevex.app.ui.PlaybackSession
import com.taltevex.app.ui.ProFeature
import com.taltevex.app.ui.ProOfferState
import com.taltevex.app.ui.share.AudioPreviewPlayer
import com.taltevex.app.audio.ActionQueue
import com.taltevex.app.audio.AudioExporter
import com.taltevex.app.audio.AudioFormat
import com.taltevex.app.audio.AudioSource
import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.ui.SongExport
import com.taltevex.app.ui.exportProject
import com.taltevex.app.ui.sing.RollView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * The editor of one local project: its workspaces' note sheets, the backing's waveform, playback
 * of the backing with the notes on the engine's piano, and saving back into the project. It is
 * the main sheet's [EditorHost] itself, acting on the active workspace's sheet.
 */
class EditorViewModel(
    val container: AppContainer,
    localSettings: DeviceChoiceStore,
    songKey: String,
) : ViewModel(), EditorHost, EditorState, PlaybackSession {
    val songId: String = songKey
    val projectId: String get() = songId
    fun projectId(): String = songId
    fun currentProjectId(): String = songId
    fun currentSongId(): String = songId

    val deviceChoiceStore: DeviceChoiceStore = localSettings
    val engineSession = AudioEngineSource(localSettings, null)
    val engine: NativeEngine? get() = engineSession.current()
    val localProjects: LocalProjects get() = container.songRepository.localProjects
    fun localProjects(): LocalProjects = localProjects

    /** The session's edit log; saving moves its entries into the project's history. */
    val editHistory = EditHistory()
    internal val workspaces = WorkspaceStore(NewSheetFunction(this))

    /** The active workspace's sheet. */
    val sheet: NoteEditHistory get() = workspaces.activeSheet

    var project by mutableStateOf<LocalProject?>(null)
    fun currentProject(): LocalProject? = project

    var loading by mutableStateOf(true)
        private set
    var saving by mutableStateOf(false)
        private set
    private val modified = mutableStateOf(false)
    var status by mutableStateOf<String?>(null)
    var errorMessage by mutableStateOf<String?>(null)

    /** Peaks per lane key ("backing", a track id, "voice:<id>"), 50 a second. */
    var waveforms by mutableStateOf<Map<String, FloatArray>>(emptyMap())
    var durationSec by mutableStateOf(0.0)
        private set
    var position by mutableStateOf(0.0)
        private set
    var playing by mutableStateOf(false)
        private set

    /** The project's saved history, oldest first. */
    var savedHistory by mutableStateOf<List<HistoryEntry>>(emptyList())
        private set
    var historyOpen by mutableStateOf(false)
    var lyricsOpen by mutableStateOf(false)

    private var playJob: Job? = null
    private var saveJob: Job? = null

    private suspend fun load() {
        try {
            val loaded = withContext(Dispatchers.IO) { localProjects.findProject(songId) }
                ?: throw EditorException("This project is no longer on this computer.")
            project = loaded
            workspaces.loadWorkspaces(loaded.workspaces, loaded.activeWorkspaceId, loaded.notes)
            savedHistory = withContext(Dispatchers.IO) { localProjects.loadHistory(songId) }
            durationSec = maxOf(loaded.length ?: 0.0, (workspaces.snapshotWorkspaces().flatMap { it.notes }.maxOfOrNull { it.end } ?: 0.0) + 4.0)
            loadBacking()
            trackList.value = loaded.tracks
            mixes.value = runCatching { SongMatcher.json.decodeFromJsonElement(SongSettings.serializer(), loaded.settings).playerTracks }.getOrNull().orEmpty()
            loaded.tracks.forEachIndexed { i, track -> loadTrack(i + 1, track) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            showError(e.message ?: "Could not open this project.")
        } finally {
            loading = false
        }
    }

    /** Decodes the backing into engine slot 0 with its waveform; the song lasts as long as it. */
    private suspend fun loadBacking() {
        if (project?.backing.isNullOrEmpty()) return
        val clip = container.songRepository.loadAudio(songId)
        durationSec = clip.durationSeconds
        waveforms = waveforms + ("backing" to withContext(Dispatchers.Default, WaveformFetcher(clip)))
        val opened = engineSession.open()
        withContext(Dispatchers.Default) {
            opened.setTrack(0, clip.path)
            opened.setTrackGain(0, 1f)
            opened.setDuration(durationSec)
        }
    }

    fun showError(message: String) {
        errorMessage = message
    }

    fun showStatus(message: String) {
        status = message
    }

    fun showMessage(message: String) = showStatus(message)

    /** A fresh sheet whose edits mark the project changed, log into the history and preview on the piano. */
    fun newSheet(): NoteSheet = NoteEditHistory(
        onApplied = { modified.value = true },
        onEdited = editHistory::recordNoteChange,
        onUndone = editHistory::recordUndo,
        onRedone = editHistory::recordRedo,
        onPreview = PreviewRef(this),
        onReveal = SeekToNoteRef(this),
    )

    // region Playback

    fun togglePlay() {
        if (playing) pause() else play()
    }

    /** Plays the backing from the playhead with the active sheet's notes on the piano. */
    fun play() {
        if (playing) return
        playJob = viewModelScope.launch {
            val opened = try {
                engineSession.open()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e.message ?: "The audio device could not be opened.")
                return@launch
            }
            val pitched = notes.filter { it.pitched }
            withContext(Dispatchers.Default) {
                opened.setNotes(
                    pitched.map { it.start }.toDoubleArray(),
                    pitched.map { it.duration }.toDoubleArray(),
                    pitched.map { it.midi }.toIntArray(),
                )
                opened.setPiano(true, PIANO_GAIN)
                opened.setDuration(durationSec)
                opened.seek(position)
                opened.play()
            }
            playing = true
            while (isActive && playing) {
                delay(30)
                position = opened.position
                if (opened.consumeEnded() || position >= durationSec) {
                    playing = false
                    opened.pause()
                }
            }
        }
    }

    fun pause() {
        playing = false
        playJob?.cancel()
        engine?.pause()
        engine?.let { position = it.position }
    }

    fun pauseForWindow() = pause()

    /** Stops playback and lets the engine go while the window is away. */
    fun stopForWindow() {
        pause()
        engineSession.close()
    }

    fun seek(time: Double) {
        position = time.coerceIn(0.0, durationSec.coerceAtLeast(0.0))
        engine?.seek(position)
    }

    fun seekTo(time: Double) = seek(time)

    /** Moves the playhead to [note] and scrolls it into view. */
    fun seekToNote(note: Note) {
        val view = tool
        val visible = visibleSeconds
        if (note.start < view.scrollSec || note.end > view.scrollSec + visible) {
            setTool(view.copy(scrollSec = (note.start - visible / 4).coerceAtLeast(0.0)))
        }
        seek(note.start)
    }

    /** Sounds [midi] on the piano. */
    fun preview(midi: Int) {
        engine?.previewPiano(midi, PREVIEW_SECONDS)
    }

    // endregion

    // region Playing the piano from the computer keyboard

    /** The note of the keyboard's first key (Z), moved by octaves. */
    var keyboardLowest by mutableStateOf(KEYBOARD_LOWEST)
        private set
    private val keyboardOwners = HashSet<Any>()

    /** Arms the engine's keyboard while any owner (a focused roll) asks for it. */
    fun setSustain(armed: Boolean, owner: Any) {
        if (armed) keyboardOwners += owner else keyboardOwners -= owner
        engine?.keysArm(keyboardOwners.isNotEmpty(), keyboardLowest)
    }

    /** The note key [index] plays. */
    fun takeSlot(index: Int): Int = (keyboardLowest + index).coerceIn(0, 127)

    fun setKeyHeld(slot: Int, held: Boolean) {
        engine?.pianoKey(slot, held)
    }

    /** Moves the keyboard by [octaves]. */
    fun shiftPitch(octaves: Int) {
        keyboardLowest = (keyboardLowest + 12 * octaves).coerceIn(24, 84)
        if (keyboardOwners.isNotEmpty()) engine?.keysArm(true, keyboardLowest)
    }

    // endregion

    // region Tabs and saving

    fun hasContent(): Boolean = project != null

    /** Takes the editor out of focus before its tab goes into a window of its own. */
    fun syncNote(focused: Boolean) = setFocused(focused)

    fun isModified(): Boolean = modified.value

    fun pendingWork(): Job? = saveJob?.takeIf { it.isActive }

    fun isIdle(): Boolean = !loading && !saving

    /**
     * Writes every workspace's notes (the first one's also as the project's notes, which sing mode
     * reads) and appends the session's history entries, then runs [onDone].
     */
    fun save(onDone: () -> Unit = {}) {
        val current = project ?: return
        if (saving) return
        saving = true
        saveJob = viewModelScope.launch {
            try {
                sheet.endEdit()
                val parts = workspaces.snapshotWorkspaces()
                val settings = JsonObject(current.settings + ("playerTracks" to SongMatcher.json.encodeToJsonElement(MapSerializer(String.serializer(), TrackMix.serializer()), trackMixes())))
                val saved = current.copy(notes = parts.first().notes, workspaces = parts, activeWorkspaceId = workspaces.activeId, tracks = tracks, settings = settings)
                val entries = editHistory.drainEntries()
                withContext(Dispatchers.IO) {
                    localProjects.saveProject(saved)
                    if (entries.isNotEmpty()) localProjects.appendHistory(songId, entries)
                }
                project = saved
                savedHistory = savedHistory + entries
                modified.value = false
                showStatus("Saved on this computer")
                onDone()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e.message ?: "Could not save this project.")
            } finally {
                saving = false
            }
        }
    }

    /** The saved history and this session's entries, newest first. */
    fun historyEntries(): List<HistoryEntry> = sessionHistory() + savedHistory.asReversed()

    /** This session's entries not saved yet, newest first. */
    fun sessionHistory(): List<HistoryEntry> {
        editHistory.stateVersion
        return editHistory.getEntries().asReversed()
    }

    // endregion

    // region Clipboard

    /** Copies the selected notes; returns how many. */
    fun copySelection(): Int = NoteSnapper.alignNotes(sheet, null, GRID_DIVISION)

    fun cutSelection() {
        if (copySelection() > 0) deleteSelection()
    }

    // endregion

    // region Tracks

    private val trackList = mutableStateOf<List<SongTrack>>(emptyList())
    val tracks: List<SongTrack> get() = trackList.value
    fun tracks(): List<SongTrack> = tracks
    private val mixes = mutableStateOf<Map<String, TrackMix>>(emptyMap())
    fun trackMixes(): Map<String, TrackMix> = mixes.value
    private val pending = mutableStateOf<String?>(null)
    var pendingLabel: String?
        get() = pending.value
        @JvmName("assignPendingLabel") set(value) {
            pending.value = value
        }
    private val trackClips = HashMap<String, AudioClip>()

    fun deps(): AppContainer = container

    fun setTracks(list: List<SongTrack>) {
        trackList.value = list
        project = project?.copy(tracks = list)
        modified.value = true
    }

    fun setTrackMixes(map: Map<String, TrackMix>) {
        mixes.value = map
        modified.value = true
    }

    fun setPendingLabel(label: String?) {
        pending.value = label
    }

    /** Puts each track's level on the engine: its volume while on, silence while off. */
    fun refreshTrackList() {
        val opened = engine ?: return
        tracks.forEachIndexed { i, track ->
            val mix = trackMixes()[track.id] ?: TrackMix()
            opened.setTrackGain(i + 1, if (mix.on) mix.volume.toFloat() else 0f)
        }
    }

    fun setTrackEnabled(track: SongTrack, on: Boolean) {
        setTrackMixes(trackMixes() + (track.id to (trackMixes()[track.id] ?: TrackMix()).copy(on = on)))
        refreshTrackList()
    }

    /** Decodes the new track into engine slot [count] (the backing is slot 0) with its waveform. */
    fun onTrackAdded(count: Int, track: SongTrack) {
        viewModelScope.launch { loadTrack(count, track) }
    }

    private suspend fun loadTrack(slot: Int, track: SongTrack) {
        try {
            val clip = withContext(Dispatchers.IO) {
                val pcm = FileSystem.SYSTEM_TEMPORARY_DIRECTORY / "taltevex-tracks" / "${songId.removePrefix("local:")}-${track.id}.pcm"
                FileSystem.SYSTEM.createDirectories(pcm.parent!!)
                if (!FileSystem.SYSTEM.exists(pcm) && NativeEngine.decode(localProjects.projectDir(songId) / track.audioFile, pcm, 0) != 0) {
                    throw EditorException("Could not read the track “${track.name}”.")
                }
                AudioClip(pcm)
            }
            trackClips[track.id] = clip
            waveforms = waveforms + (track.id to withContext(Dispatchers.Default, WaveformFetcher(clip)))
            val opened = engineSession.open()
            withContext(Dispatchers.Default) { opened.setTrack(slot, clip.path) }
            refreshTrackList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            showError(e.message ?: "Could not read the track “${track.name}”.")
        }
    }

    /** A project without a backing takes its first added track as the backing. */
    fun needsBacking(): Boolean = project?.backing.isNullOrEmpty()

    /** Makes track [trackId] the backing; null when there is no such track. */
    fun attachBacking(trackId: String): String? {
        val track = tracks.firstOrNull { it.id == trackId } ?: return null
        setTracks(tracks - track)
        project = project?.copy(backing = track.audioFile, backingName = track.name)
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { project?.let(localProjects::saveProject) }
                loadBacking()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e.message ?: "Could not attach the backing.")
            }
        }
        return track.audioFile
    }

    /** Asks for an audio file and adds it as a track of [kind]. */
    fun addTrackFromFile(kind: String = "audio") {
        viewModelScope.launch {
            val path = container.platform.resolvePathSuspend("Add an audio track", LocalProjects.supportedExtensions().map { it.removePrefix(".") }) ?: return@launch
            setPendingLabel("Adding “${path.name}”…")
            AddTrackAction(path, this@EditorViewModel, kind) { showStatus("“${path.name}” is ready") }.invoke(this)
        }
    }

    // endregion

    // region Audio intake: a file or a track added as it is, or split into voice and music first

    /** The open intake; the dialog shows while it is set. */
    var currentTrackEditor by mutableStateOf<TrackEditor?>(null)
        private set
    fun activeEditor(): TrackEditor? = currentTrackEditor

    /** The adding of an intake's parts while it runs. */
    var activeJob by mutableStateOf<Job?>(null)
        private set
    private val intakePlayer by lazy { AudioPreviewPlayer(previewQueue, 44100, deviceChoiceStore) }
    private val intakePosition = MutableStateFlow(0.0)
    /** The playing part's position, moved on by [advancePreview]. */
    val previewState: StateFlow<Double> get() = intakePosition
    val splitterEnabled: Boolean get() = container.songRepository.hasProAccess()
    val separationModels: PluginRepository get() = container.pluginRepository
    /** The song holds 5 audio files with the backing. */
    val freeTrackSlots: Int get() = (5 - tracks.size - (if (hasBacking) 1 else 0)).coerceAtLeast(0)
    val canSplit: Boolean get() = container.platform.audioInput != null
    val hasBacking: Boolean get() = !project?.backing.isNullOrEmpty()
    val backingName: String get() = project?.backingName ?: "Backing"
    var backingPath by mutableStateOf<String?>(null)
    var backingLabel by mutableStateOf("Backing")
    val projects: LocalProjects get() = localProjects
    val taltevexApp: AppContainer get() = container

    /** Opens the intake of [path]; [lane] is the track ("backing" or a track id) it already is in the song. */
    fun openIntake(path: Path, lane: String?, title: String) {
        closeIntake()
        val work = FileSystem.SYSTEM_TEMPORARY_DIRECTORY / "taltevex-intake" / randomUuid()
        FileSystem.SYSTEM.createDirectories(work)
        currentTrackEditor = TrackEditor(path, lane, title, work)
    }

    /** Asks for an audio file and opens its intake. */
    fun openIntakeFromFile() {
        viewModelScope.launch {
            val path = container.platform.resolvePathSuspend("Add audio", LocalProjects.supportedExtensions().map { it.removePrefix(".") }) ?: return@launch
            openIntake(path, null, path.name.substringBeforeLast('.'))
        }
    }

    /** Opens the intake to split the backing ("backing") or the track [laneId]. */
    fun splitTrack(laneId: String) {
        val dir = localProjects.projectDir(songId)
        if (laneId == "backing") {
            val backing = project?.backing?.takeIf { it.isNotEmpty() } ?: return
            openIntake(dir / backing, laneId, backingName)
        } else {
            val track = tracks.firstOrNull { it.id == laneId } ?: return
            openIntake(dir / track.audioFile, laneId, track.name)
        }
    }

    fun splitIntake(model: DownloadableModel) {
        val take = currentTrackEditor ?: return
        val enhancer = container.platform.audioInput ?: return showError("Splitting is not available on this computer.")
        take.progress = 0f
        take.job = viewModelScope.launch { SplitTask(enhancer, model, this@EditorViewModel, take).invoke(this) }
    }

    fun stopIntakeSplit() {
        currentTrackEditor?.job?.cancel()
    }

    /** Adds the intake's picked parts; a split of the backing may make the music the backing. */
    fun addIntake() {
        val take = currentTrackEditor ?: return
        val picked = take.entries.filter {
            when (it.track) {
                TrackSource.Original -> take.lane == null && it.enabled
                TrackSource.Music -> !take.replacesBacking && it.enabled
                else -> it.enabled
            }
        }
        setPendingLabel("Adding “${take.title}”…")
        activeJob = viewModelScope.launch {
            try {
                AddTracks(take.replacesBacking, take, this@EditorViewModel, picked).invoke(this)
            } finally {
                activeJob = null
                closeIntake()
            }
        }
    }

    fun closeIntake() {
        val take = currentTrackEditor ?: return
        take.job?.cancel()
        if (take.kind != null) intakePlayer.pause()
        currentTrackEditor = null
        viewModelScope.launch(Dispatchers.IO) { DeleteProjectFolderAction(take).invoke(this) }
    }

    fun dismissIntake() = closeIntake()

    /** Plays the part [kind] of the intake, or stops it when it is the one playing. */
    fun togglePreview(kind: TrackSource) {
        val take = currentTrackEditor ?: return
        if (take.kind == kind) {
            intakePlayer.pause()
            take.setKind(null)
            return
        }
        val entry = take.findEntry(kind) ?: return
        viewModelScope.launch { PlayPartAction(intakePlayer, entry, this@EditorViewModel, take, kind).invoke(this) }
    }

    /** Called every frame while a part plays: moves the position on and ends the part at its end. */
    fun advancePreview() {
        val take = currentTrackEditor ?: return
        intakePosition.value = intakePlayer.position()
        if (intakePlayer.isEnded() || !intakePlayer.isPlaying) take.setKind(null)
    }

    /** Puts the added tracks into the editor and onto the engine. */
    fun addTracksToEditor(added: List<Pair<SongTrack, String>>) {
        added.forEach { (track, _) ->
            setTracks(tracks + track)
            onTrackAdded(tracks.size, track)
        }
    }

    /** Takes the song's tracks as saved (a former backing kept as a track) into the editor. */
    fun refreshEditor() {
        viewModelScope.launch {
            val saved = withContext(Dispatchers.IO) { localProjects.findProject(songId) } ?: return@launch
            val fresh = saved.tracks.filter { track -> tracks.none { it.id == track.id } }
            setTracks(tracks + fresh)
            fresh.forEach { loadTrack(tracks.indexOf(it) + 1, it) }
        }
    }

    // region Note detection

    private val detectOpenState = mutableStateOf(false)
    val detectOpen: Boolean get() = detectOpenState.value
    private val rangeDetectOpenState = mutableStateOf(false)
    val rangeDetectOpen: Boolean get() = rangeDetectOpenState.value
    var detectRange by mutableStateOf<LaneRange?>(null)
    var detecting by mutableStateOf(false)
        private set
    private val lyricsTextState = mutableStateOf("")
    val lyricsText: String get() = lyricsTextState.value
    /** A message while a source for detection is being opened (a recording); null otherwise. */
    var openTarget by mutableStateOf<String?>(null)
        private set
    private val detectProgress = MutableStateFlow(0f)
    val playbackProgress: StateFlow<Float> get() = detectProgress
    val models: PluginRepository get() = container.pluginRepository

    /** Paid note and lyrics plugins need Pro. */
    val isAdvanced: Boolean get() = container.songRepository.hasProAccess()

    /** SwiftF0 and Basic Pitch come with the app. */
    val isBuiltInReady: Boolean
        get() = listOf("swiftf0", "basicpitch").all { EditorViewModel::class.java.getResource("/models/$it.onnx") != null }

    /** Words need the platform's recogniser (whisper.cpp in the native engine). */
    val isWordsEnabled: Boolean get() = container.platform.getPlaylist() != null

    /** Recordings into the editor are not joined, so there are none to pick or make. */
    val voiceTracks: List<VoiceTrack> get() = emptyList()
    val canRecord: Boolean get() = false

    fun startRecording(onOpened: (String) -> Unit) = showError("Recording into the editor is not available.")

    fun openDetect() = setDetectOpen(true)

    fun setDetectOpen(open: Boolean) {
        detectOpenState.value = open
    }

    fun setRangeDetectOpen(open: Boolean) {
        rangeDetectOpenState.value = open
        if (!open) detectRange = null
    }

    fun setLyricsText(text: String) {
        lyricsTextState.value = text
    }

    fun openPlugins() = PluginsScreen.open(PluginSection.Notes)

    fun downloadModel(model: DownloadableModel) {
        viewModelScope.launch { runCatching { container.pluginRepository.downloadModel(model) }.onFailure { showError(it.message ?: "Could not download “${model.title}”.") } }
    }

    fun stopModelDownload(model: DownloadableModel) {
        viewModelScope.launch { container.pluginRepository.cancelDownload(model) }
    }

    fun trackTitle(laneId: String): String =
        if (laneId == LaneRange.BACKING_KEY) project?.backingName ?: "Backing" else tracks.firstOrNull { it.id == laneId }?.name ?: laneId

    fun formatTime(seconds: Double): String = com.taltevex.app.music.formatTime(seconds)

    /** Mono samples of [source] at [rate], from [start] to [end] seconds (the whole clip by default). */
    private suspend fun sourceSamples(source: com.taltevex.app.ui.edit.AudioSource, rate: Int, start: Double = 0.0, end: Double = Double.MAX_VALUE): FloatArray {
        val clip = when (source) {
            com.taltevex.app.ui.edit.AudioSource.Backing -> container.songRepository.loadAudio(songId)
            is com.taltevex.app.ui.edit.AudioSource.Track -> trackClips[source.id] ?: throw EditorException("The track is not loaded.")
            is com.taltevex.app.ui.edit.AudioSource.Voice -> throw EditorException("Recordings are not available in the editor.")
        }
        val (left, right) = withContext(Dispatchers.IO, WaveformLoader(clip))
        return withContext(Dispatchers.Default) {
            val from = (start * clip.sampleRate).toInt().coerceIn(0, left.size)
            val to = (end.coerceAtMost(left.size.toDouble() / clip.sampleRate) * clip.sampleRate).toInt().coerceIn(from, left.size)
            val mono = FloatArray(to - from) { (left[from + it] + right[from + it]) / 2f }
            resampleSignal(mono, clip.sampleRate, rate)
        }
    }

    /** The notes [engine] finds in [source] between [start] and [end], in song time. */
    private suspend fun findNotes(source: com.taltevex.app.ui.edit.AudioSource, engine: PitchEngine, start: Double = 0.0, end: Double = Double.MAX_VALUE): List<Note> {
        val loader = createModelLoader()
        val found = when (engine) {
            PitchEngine.SwiftF0 -> transcribeNotes(loader, sourceSamples(source, 16_000, start, end)) { detectProgress.value = it }
            PitchEngine.BasicPitch -> transcribeChunks(loader, sourceSamples(source, 22_050, start, end)) { detectProgress.value = it }
            PitchEngine.Plugin -> throw EditorException("Plugin note models are not available in the editor.")
        }
        return found.map { it.copy(start = it.start + start) }
    }

    /** The words [lyricsPlugin] hears in [source] (the typed [lyricsText] timed by them), put on [notes]. */
    private suspend fun findWords(source: com.taltevex.app.ui.edit.AudioSource, notes: List<Note>, lyricsPlugin: DownloadableModel, language: String, lyricsText: String): List<Note> {
        val recogniser = container.platform.getPlaylist() ?: throw EditorException("Lyrics recognition is not available.")
        val label = trackTitle(if (source is com.taltevex.app.ui.edit.AudioSource.Track) source.id else LaneRange.BACKING_KEY)
        showStatus("Listening for the words on $label…")
        val samples = sourceSamples(source, 16_000)
        var heard = recogniser.detectLines(models.modelDir(lyricsPlugin), samples, language) { detectProgress.value = it }
        val aligner = models.models.value.firstOrNull { it.kind == ModelTask.Alignment && models.isReady(it) }
        if (aligner != null && (heard.firstOrNull()?.language ?: language) == "en") {
            val recognised = heard
            heard = LyricAlignment(this, aligner, samples, { recognised }, 0.0, label).compute()
        }
        if (lyricsText.isNotBlank()) {
            val recognised = heard
            heard = LineLookup({ recognised }, lyricsText).compute().lines
        }
        return SortedNotes({ notes }, heard, language).compute()
    }

    /**
     * Replaces the active workspace's notes with those found in [source] and, with [lyricsPlugin],
     * puts the words heard there on them (Undo brings them back). Notes found stay when the words fail.
     */
    fun detect(source: com.taltevex.app.ui.edit.AudioSource, engine: PitchEngine?, lyricsPlugin: DownloadableModel?, language: String, notesPlugin: DownloadableModel?, lyricsText: String) {
        if (engine == null && lyricsPlugin == null) return
        detecting = true
        viewModelScope.launch {
            try {
                var found = notes
                if (engine != null) {
                    showStatus("Detecting the notes…")
                    found = findNotes(source, engine)
                    sheet.commitEdit(found, emptySet())
                    showStatus("${found.size} notes found")
                }
                if (lyricsPlugin != null) {
                    val worded = findWords(source, found, lyricsPlugin, language, lyricsText)
                    sheet.commitEdit(worded, emptySet())
                    showStatus("Words on ${worded.count { it.lyric != null }} notes")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e.message ?: "Could not detect the notes.")
            } finally {
                detecting = false
            }
        }
    }

    /** What detection in a part found, to look over before it is applied; null when none is open. */
    var rangeResult by mutableStateOf<RangeResult?>(null)
        private set

    /** Runs [engine] and the [compare] engines on [detectRange]; the notes now there are the current candidate. */
    fun detectInRange(engine: PitchEngine?, lyricsPlugin: DownloadableModel?, language: String, notesPlugin: DownloadableModel?, compare: List<Pair<PitchEngine, DownloadableModel?>>, lyricsText: String) {
        val range = detectRange ?: return
        engine ?: return
        detecting = true
        showStatus("Detecting the notes in the part…")
        viewModelScope.launch {
            try {
                val candidates = ArrayList<RangeCandidate>()
                candidates += RangeCandidate("Now", notes.filter { inLane(range, it) }, current = true)
                val missed = ArrayList<String>()
                // What each model finds is fitted to the part's own attacks and ends, and trimmed to it.
                val refiner = NoteRefiner.analyze(sourceSamples(range.source, 16_000, range.start, range.end), range.start, FloatArray(0))
                for (each in listOf(engine) + compare.map { it.first }) {
                    try {
                        candidates += RangeCandidate(each.name, TrimmedNotes(refiner, findNotes(range.source, each, range.start, range.end), emptyList(), range).compute())
                    } catch (e: EditorException) {
                        missed += each.name
                    }
                }
                rangeResult = RangeResult(range, trackTitle(range.laneId), candidates, missed)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e.message ?: "Could not detect the notes.")
            } finally {
                detecting = false
            }
        }
    }

    /** Puts [candidate]'s notes in the part in place of those there now (Undo brings them back). */
    fun applyRange(candidate: RangeCandidate) {
        val result = rangeResult ?: return
        sheet.commitEdit(notes.filterNot { inLane(result.range, it) } + candidate.notes, emptySet())
        discardRange()
    }

    fun discardRange() {
        rangeResult = null
        detectRange = null
    }

    // endregion

    // region Download

    var downloadOpen by mutableStateOf(false)
    private val previewQueue = ActionQueue()

    /** Downloading is a Pro feature: the preview plays and files are written only with Pro. */
    override val isLoading: Boolean get() = container.songRepository.hasProAccess()

    /** The backing, the tracks and the notes on the piano, as (id, name). */
    override val metadata: List<Pair<String, String>>
        get() = listOfNotNull(project?.takeIf { it.backing.isNotEmpty() }?.let { "backing" to (it.backingName ?: "Backing") }) +
            tracks.map { it.id to it.name } + ("notes" to "Notes (piano)")

    override fun subtitle(): String? = project?.title

    /** The piano's gain, as the editor plays the notes. */
    fun outputGain(): Float = PIANO_GAIN

    /** The chosen parts, each at the volume set for it in the mixer. */
    override fun loadSongs(songs: List<String>): List<AudioSource> = songs.mapNotNull { id ->
        val name = metadata.firstOrNull { it.first == id }?.second ?: return@mapNotNull null
        val gain = if (id == "backing" || id == "notes") 1f else (trackMixes()[id] ?: TrackMix()).volume.toFloat()
        AudioSource(id, name, gain) { partAudio(id, name) }
    }

    private suspend fun partAudio(id: String, name: String): PcmAudio {
        if (id == "notes") return NoteRangeLambda(notes, this)(0.0, durationSec)
        val clip = if (id == "backing") container.songRepository.loadAudio(songId) else trackClips[id] ?: throw EditorException("The track “$name” is not loaded.")
        val (left, right) = withContext(Dispatchers.IO, WaveformLoader(clip))
        return PcmAudio(left, right, clip.sampleRate)
    }

    override fun getShareTarget(index: Int): AudioPreviewPlayer = AudioPreviewPlayer(previewQueue, index, deviceChoiceStore)

    /** Writes [uris] (part ids) each into a chosen folder, or their mix into a chosen file when [shouldDeleteSource] is set. */
    override fun importSongs(uris: List<String?>, shouldDeleteSource: Boolean, format: AudioFormat) {
        if (!isLoading) return ProOfferState.select(ProFeature.Downloads)
        val parts = loadSongs(uris.filterNotNull())
        val title = project?.title.orEmpty().ifEmpty { "Song" }
        viewModelScope.launch {
            try {
                if (shouldDeleteSource) {
                    val output = container.platform.buildPath("Save the mix", "$title - Mix${format.extension}") ?: return@launch
                    showStatus("Mixing ${parts.size} tracks…")
                    AudioExporter.exportMix(container.platform, parts, output, format) {}
                    showStatus("Saved “${output.name}”")
                } else {
                    val folder = container.platform.findPath("Choose a folder for the tracks") ?: return@launch
                    showStatus("Writing ${parts.size} tracks…")
                    val written = AudioExporter.exportTracks(container.platform, parts, folder, title, format) {}
                    showStatus("Saved ${written.size} tracks into “${folder.name}”")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e.message ?: "Could not write the tracks.")
            }
        }
    }

    // endregion

    // region Tempo and grid

    internal var editTab by mutableStateOf(EditTab.Tempo)
    var tempoEstimate by mutableStateOf<TempoEstimate?>(null)
        private set
    var detectingTempo by mutableStateOf(false)
        private set

    /** Beats are divided into this many grid steps. */
    var gridDivision by mutableStateOf(GRID_DIVISION.toInt())

    /** Estimates the backing's tempo from its samples at 22,050 Hz. */
    fun detectTempo() {
        val backing = localProjects.findLocal(songId) ?: return showError("This project has no backing to find a tempo in.")
        detectingTempo = true
        viewModelScope.launch {
            try {
                val samples = withContext(Dispatchers.IO) {
                    val temp = FileSystem.SYSTEM_TEMPORARY_DIRECTORY / "taltevex-tempo-${randomUuid()}.pcm"
                    try {
                        if (NativeEngine.decode(backing, temp, TEMPO_RATE) != 0) throw EditorException("Could not read the backing.")
                        AudioClip(temp).readMono()
                    } finally {
                        FileSystem.SYSTEM.delete(temp)
                    }
                }
                tempoEstimate = withContext(Dispatchers.Default, SpectrumLoader(samples))
                if (tempoEstimate == null) showStatus("No steady beat found in the backing.")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e.message ?: "Could not find the tempo.")
            } finally {
                detectingTempo = false
            }
        }
    }

    private fun changeProject(change: (LocalProject) -> LocalProject) {
        val before = project ?: return
        val after = change(before)
        if (after == before) return
        project = after
        editHistory.recordProjectChange(before, after, after.description)
        modified.value = true
    }

    /** Takes the found tempo, its first beat as the grid's start and its beats. */
    fun applyTempo() {
        val estimate = tempoEstimate ?: return
        tempoEstimate = null
        changeProject { it.copy(bpm = estimate.bpm, gridOffset = estimate.offset, beats = LocalProjects.normalizeBeats(estimate.beats)) }
    }

    /** Drops the found beats and keeps one steady tempo. */
    fun useSteadyTempo() = changeProject { it.copy(beats = null) }

    /** Starts the bar grid at the playhead. */
    fun startBarHere() = changeProject { it.copy(gridOffset = position) }

    fun setBeatsPerBar(beats: Int) = changeProject { it.copy(beatsPerBar = beats.coerceIn(1, 12)) }

    val bpm: Double get() = project?.bpm ?: DEFAULT_BPM

    /** The grid step in seconds, or null while snapping is off. */
    fun gridStep(): Double? = if (snapOn) 60.0 / bpm / gridDivision else null

    /** [time] on the nearest grid line, the grid starting at the project's grid offset. */
    fun snap(time: Double): Double {
        val step = gridStep() ?: return time
        val offset = project?.gridOffset ?: 0.0
        return offset + ((time - offset) / step).roundToInt() * step
    }

    // endregion

    /** Saves, then exports the project in [format]. */
    fun export(format: SongExport) = save { exportProject(container, songId, project?.title.orEmpty(), format) }

    // region Imports into the active workspace

    /** A read UltraStar file waiting for Apply, with its file name. */
    var ultraStarImport by mutableStateOf<Pair<String, UltraStarSong>?>(null)
    var midiImport by mutableStateOf<MidiImport?>(null)
    var srtImport by mutableStateOf<SrtImport?>(null)

    /** Asks for a file and runs [read] on it, showing what fails. */
    private fun importFile(title: String, extensions: List<String>, read: suspend (Path) -> Unit) {
        viewModelScope.launch {
            val path = container.platform.resolvePathSuspend(title, extensions) ?: return@launch
            try {
                read(path)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showError(e.message ?: "Could not read ${path.name}.")
            }
        }
    }

    fun importUltraStar() = importFile("Import from UltraStar", listOf("txt")) { path ->
        ultraStarImport = path.name to withContext(Dispatchers.IO, FileBytesReader(path))
    }

    /** Puts the read UltraStar notes on the active workspace as one undoable step. */
    fun applyUltraStarImport() {
        val (name, song) = ultraStarImport ?: return
        ultraStarImport = null
        sheet.commitEdit(song.notes, emptySet())
        editHistory.addEntry("Imported the notes of “$name”", "import")
    }

    fun importMidi() = importFile("Import MIDI", listOf("mid", "midi")) { path ->
        midiImport = MidiImport(path.name, withContext(Dispatchers.IO, TrackListLoader(path)))
    }

    /** Puts the notes of one part of the read MIDI file on the active workspace. */
    fun applyMidiPart(part: MidiNotePart) {
        val import = midiImport ?: return
        midiImport = null
        sheet.commitEdit(part.notes, emptySet())
        editHistory.addEntry("Imported “${part.name}” from “${import.fileName}”", "import")
    }

    fun importSrt() = importFile("Import lyrics from SRT", listOf("srt")) { path ->
        val cues = withContext(Dispatchers.IO, NoteListLoader(path))
        val before = notes
        srtImport = SrtImport(path.name, withContext(Dispatchers.Default, NoteListConverter(before, cues)), workspaces.activeId, before)
    }

    /** Puts the fitted lyrics on the notes, unless the workspace or its notes changed meanwhile. */
    fun applySrtImport() {
        val import = srtImport ?: return
        srtImport = null
        if (import.workspaceId != workspaces.activeId || import.before != notes) {
            showError("The notes changed; import the SRT file again.")
            return
        }
        sheet.commitEdit(import.fit.notes, emptySet())
        editHistory.addEntry("Lyrics from “${import.fileName}”", "import")
    }

    // endregion

    // region Workspaces

    val parts: List<NoteWorkspace> get() = workspaces.snapshotWorkspaces()
    val activeWorkspaceId: String get() = workspaces.activeId
    val mutationsEnabled: Boolean get() = !isBlocked
    val canAddWorkspace: Boolean get() = workspaces.canAddWorkspace

    fun selectWorkspace(id: String) {
        workspaces.selectWorkspace(id)
    }

    fun nextPartName(): String = workspaces.generateName()

    fun renameWorkspace(id: String, name: String) {
        if (workspaces.renameWorkspace(id, name)) modified.value = true
    }

    fun addWorkspace(name: String, copyNotes: Boolean, sourceId: String) {
        if (workspaces.addWorkspace(name, copyNotes, sourceId) != null) modified.value = true
    }

    fun removeWorkspace(id: String) {
        if (workspaces.removeWorkspace(id)) modified.value = true
    }

    // endregion

    // region EditorHost over the active sheet

    override val viewModel: EditorViewModel get() = this
    private val focused = mutableStateOf(false)
    override val isFocused: Boolean get() = focused.value
    override fun setFocused(focused: Boolean) {
        this.focused.value = focused
    }

    override val notes: List<Note> get() = sheet.notes
    override val selectedIds: Set<Int> get() = sheet.selection
    override val isBlocked: Boolean get() = loading || saving
    fun isInputLocked(): Boolean = isBlocked

    /** The open lyric edit, which keeps the keyboard focus where it is. */
    fun pendingInput(): EditMode? = sheet.lyricDraft
    override val isRecording: Boolean get() = false
    private val muted = mutableStateOf(false)
    override val isMuted: Boolean get() = muted.value

    override fun undo() = sheet.undo()
    override fun redo() = sheet.redo()
    override fun setSelectedIds(ids: Set<Int>) = sheet.selectIndices(ids)

    override fun deleteSelection() {
        val selection = sheet.selection
        if (selection.isEmpty()) return
        sheet.commitEdit(notes.filterIndexed { i, _ -> i !in selection }, emptySet())
    }

    /** Moves the selected notes by [timeDelta] seconds and [pitchDelta] semitones as one step. */
    override fun moveNotes(timeDelta: Double, pitchDelta: Double, lane: Int) {
        val selection = sheet.selection
        if (selection.isEmpty()) return
        val earliest = selection.minOf { notes[it].start }
        val shift = timeDelta.coerceAtLeast(-earliest)
        val semitones = pitchDelta.roundToInt()
        sheet.commitEdit(notes.mapIndexed { i, n ->
            if (i in selection) n.copy(start = n.start + shift, midi = (n.midi + semitones).coerceIn(12, 120)) else n
        })
    }

    override fun commitEdit() = sheet.endEdit()
    override fun clearSelection() = sheet.selectIndices(emptySet())
    override fun selectAll() = sheet.selectAll()

    /** Pastes the copied notes at [atBeat] seconds, or at the playhead. */
    override fun paste(atBeat: Double?) {
        NoteSnapper.snapToGrid(sheet, atBeat ?: position, null, GRID_DIVISION)
    }

    override fun rename(name: String) {
        workspaces.renameWorkspace(workspaces.activeId, name)
    }

    var selectedIndex by mutableStateOf(0)
    override fun setTrack(track: Int) {
        selectedIndex = track
    }

    override fun refresh() {
        project = project?.let { localProjects.findProject(songId) ?: it }
    }

    /** Playback speed. */
    override fun setTempo(tempo: Double) {
        engine?.setTempo(tempo)
    }

    private val dragMode = mutableStateOf<EditMode?>(null)
    override val dragState: EditMode? get() = dragMode.value

    override fun startDrag() {
        sheet.beginEdit()
        dragMode.value = EditMode.Note
    }

    override fun setNotes(notes: List<Note>) = sheet.previewNotes(notes)

    override fun endDrag() {
        sheet.endEdit()
        dragMode.value = null
    }

    private val cursorIndex = mutableStateOf(-1)
    override fun setCursorIndex(index: Int) {
        cursorIndex.value = index
    }

    override val laneCount: Int get() = waveforms.size
    override fun startEdit(index: Int, mode: EditMode) = sheet.beginLyricEdit(index, mode)
    override fun flush() = sheet.cancelLyricEdit()
    override fun setLyrics(lyrics: Map<Int, SyllableEdit>) = sheet.applyLyricEdits(lyrics)
    override fun hasLabel(label: String): Boolean = sheet.findLyric(label) != null
    override fun clearAll() = sheet.clearLyricsOfSelection()

    /** Steps the lyric focus from note [deltaBeat] by [deltaPitch] notes, keeping the lyric edit open. */
    override fun moveSelection(deltaBeat: Int, deltaPitch: Int) {
        val mode = sheet.lyricDraft
        sheet.moveFocus(deltaBeat, deltaPitch)
        if (mode != null) sheet.selection.firstOrNull()?.let { sheet.beginLyricEdit(it, mode) }
    }

    private val view = mutableStateOf(RollView(0.0, DEFAULT_PX_PER_SEC, PitchRange(48, 72)))
    override val tool: RollView get() = view.value
    override fun setTool(tool: RollView) {
        view.value = tool
    }

    /** Seconds the roll shows at the current zoom; the screen sets it from its width. */
    var visibleSeconds by mutableStateOf(10.0)

    private val cursorState: MutableState<CursorPosition> = mutableStateOf(CursorPosition(0.0, 0.0))
    override val eventFlow: State<CursorPosition> get() = cursorState
    override val zoom: Float get() = tool.pxPerSec / DEFAULT_PX_PER_SEC

    /** Centres the pitch window on [pitch]. */
    override fun setPitch(pitch: Double) {
        val span = tool.range.max - tool.range.min
        val low = (pitch - span / 2.0).roundToInt().coerceIn(12, 120 - span)
        setTool(tool.copy(range = PitchRange(low, low + span)))
    }

    /** Scrolls the pitch window by [beat] semitones. */
    override fun setBeat(beat: Int) {
        setPitch((tool.range.min + tool.range.max) / 2.0 + beat)
    }

    var snapOn by mutableStateOf(true)
        private set
    override fun toggleGrid() {
        snapOn = !snapOn
    }

    override fun setScale(scale: Double) {
        setTool(tool.copy(pxPerSec = (DEFAULT_PX_PER_SEC * scale).toFloat().coerceIn(20f, 1200f)))
    }

    /** Stretches the selected notes up to the next selected note. */
    override fun stretch() {
        val stretched = extendToNextNotes(notes, sheet.selection, STRETCH_GAP)
        if (stretched != notes) sheet.commitEdit(stretched)
    }

    // endregion

    override fun onCleared() {
        playJob?.cancel()
        engineSession.close()
    }

    init {
        viewModelScope.launch { load() }
        viewModelScope.launch { deviceChoiceStore.choiceFlow.collect(DeviceChoiceCollector(this@EditorViewModel)) }
    }

    companion object {
        /** Whether [note] overlaps [lane] (every note does when there is no lane). */
        fun inLane(lane: LaneRange?, note: Note): Boolean = lane == null || (note.start < lane.end && note.end > lane.start)

        const val DEFAULT_PX_PER_SEC = 100f
        const val GRID_DIVISION = 4f
        const val DEFAULT_BPM = 120.0
        private const val KEYBOARD_LOWEST = 48
        private const val TEMPO_RATE = 22_050
        private const val PIANO_GAIN = 0.6f
        private const val PREVIEW_SECONDS = 0.4
        private const val STRETCH_GAP = 0.05
    }
}
