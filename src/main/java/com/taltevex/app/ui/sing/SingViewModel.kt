package com.taltevex.app.ui.sing

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltevex.app.AppContainer
import com.taltevex.app.DurationLimit
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.decodeRecording
import com.taltevex.app.audio.encodeRecording
import com.taltevex.app.audio.packSpans
import com.taltevex.app.audio.playedSpans
import com.taltevex.app.audio.restoreVoiceClip
import com.taltevex.app.data.ApiException
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.StageLayout
import com.taltevex.app.data.StageLayoutStore
import kotlinx.coroutines.flow.StateFlow
import com.taltevex.app.data.VoicePresence
import com.taltevex.app.ui.PipelineWorker
import com.taltevex.app.ui.Progress
import com.taltevex.app.model.Note
import com.taltevex.app.model.SharedPerformance
import com.taltevex.app.model.Snippet
import com.taltevex.app.model.VoiceTrack
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.model.Song
import com.taltevex.app.model.SongTiming
import com.taltevex.app.music.Melody
import com.taltevex.app.music.MusicPlayer
import com.taltevex.app.music.toVenue
import com.taltevex.app.music.venueName
import com.taltevex.app.ui.isSceneAskEnabled
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PitchPoint
import com.taltevex.app.music.PitchRange
import com.taltevex.app.music.VocalRange
import com.taltevex.app.music.buildPhrases
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.roundToInt
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.util.UUID
import okio.FileSystem

/** The sung pitch of the latest reading, in MIDI numbers (null while nothing clear is heard). */
class LivePitch(val midi: Double?, val hit: Boolean)

/** A finished take with the score it was sung to. */
class TakeResult(val take: Singing, val score: Int, val accuracy: Double?)

/** Where the song is and what is sung there, as the screen follows it. */
class FollowState(val positionSec: Double, val pitchHz: Double?)

/**
 * The sing mode of one song: loads the song and its backing, plays it on the native engine, follows
 * the playhead, hears the microphone and scores what is sung against the notes; tempo, key, loops
 * and snippets change the playback. A guest hears the first minute only.
 */
class SingViewModel(
    private val container: AppContainer,
    private val localSettings: DeviceChoiceStore,
    private val stageLayoutStore: StageLayoutStore,
    val songKey: String,
) : ViewModel() {
    val profileStore get() = container.songRepository
    val fileStore: DeviceChoiceStore get() = localSettings

    var engine: NativeEngine? = null
        private set

    var currentSong by mutableStateOf<Song?>(null)
        private set
    val song: Song? get() = currentSong
    var notes by mutableStateOf<List<Note>>(emptyList())
        private set
    var phrases by mutableStateOf<List<Phrase>>(emptyList())
        private set
    var durationSec by mutableStateOf(0.0)
        private set
    var isLoaded by mutableStateOf(false)
        private set
    /** Whether the song is loaded and can be sought in, under the name the guest hand-over reads. */
    val isMuted: Boolean get() = isLoaded
    var loadError by mutableStateOf<String?>(null)
        private set
    private var status by mutableStateOf<String?>(null)
    val statusMessage: String? get() = status

    private val playback = mutableStateOf(PlaybackState(0.0, 0.0, -1, null, false, 0))
    val playbackState: State<PlaybackState> get() = playback
    private val pitch = mutableStateOf(LivePitch(null, false))
    val livePitch: State<LivePitch> get() = pitch
    private val follow = mutableStateOf(FollowState(0.0, null))
    val followState: State<FollowState> get() = follow
    val playheadSeconds: Double get() = playback.value.time

    var playing by mutableStateOf(false)
        private set
    val isPlaying: Boolean get() = playing
    @JvmName("isPlayingNow")
    fun isPlaying(): Boolean = playing
    var micLevel by mutableStateOf(0f)
        private set
    var isMicLive by mutableStateOf(false)
        private set

    /** The sung pitch of the last seconds, for the notes roll. */
    var pitchTrail by mutableStateOf<List<PitchPoint>>(emptyList())
        private set
    var score by mutableStateOf(0)
        private set
    var accuracy by mutableStateOf<Double?>(null)
        private set
    var scoreComplete by mutableStateOf(false)
        private set
    private var melody = Melody(emptyList())

    var tempoRate by mutableStateOf(1.0)
        private set
    val playbackSpeed: Double get() = tempoRate
    @JvmName("tempoRateNow")
    fun getTempoRate(): Double = tempoRate
    var transpose by mutableStateOf(0)
        private set
    var guideOn by mutableStateOf(true)
        private set
    private var piano by mutableStateOf(0.5f)
    val pianoVolume: Float get() = piano
    var notesOn by mutableStateOf(true)
        private set
    var rollView by mutableStateOf<RollView?>(null)
        private set

    var loopRange by mutableStateOf<ClosedFloatingPointRange<Double>?>(null)
        private set
    fun getTempoRange(): ClosedFloatingPointRange<Double>? = loopRange
    fun isLoopEnabled(): Boolean = loopRange != null
    fun hasLoopRange(): Boolean = loopRange != null
    var snippets by mutableStateOf<List<Snippet>>(emptyList())
        private set
    /** A loop chosen but not saved as a snippet yet. */
    var snippetDraft by mutableStateOf<ClosedFloatingPointRange<Double>?>(null)
        private set
    var seekCount by mutableStateOf(0)
        private set

    /** Set when a guest reached the end of the first minute. */
    var guestLimitReached by mutableStateOf(false)
        private set
    val isGuest: Boolean get() = container.isReadOnly()

    /** The hits of this song on this device: the voice takes sung and kept. */
    val videoTakes = VideoTakes(container.platform.getSingController(), container.songRepository.videoTakesRoot(), songKey)
    var recording by mutableStateOf(false)
        private set
    val isRecording: Boolean get() = recording
    /** The take just finished, shown on its result card until dismissed. */
    var lastTake by mutableStateOf<TakeResult?>(null)
        private set
    /** The hit being listened to, or null while singing live. */
    var singing by mutableStateOf<Singing?>(null)
        private set
    /** The voice being heard (a hit or a shared performance), for its waveform under the notes. */
    var voiceClip by mutableStateOf<VoiceClip?>(null)
        private set

    /** The song's voice tracks. */
    var voiceTracks by mutableStateOf<List<VoiceTrack>>(emptyList())
        private set
    /** The voice track the running recording goes into, or null for a hit. */
    var recordingInto by mutableStateOf<String?>(null)
        private set
    /** Only a project on this computer takes voice tracks recorded here. */
    val canRecordIntoTrack: Boolean get() = LocalProjects.isLocal(songKey)

    /** The vocal range test while it runs (null when closed). */
    internal var rangeTest by mutableStateOf<SingState?>(null)
        private set
    private val rangeHeard = mutableListOf<Double>()
    /** The key change suggested after a range test, until accepted, declined or put off. */
    var rangeAdvice by mutableStateOf<Int?>(null)
        private set
    /** Whose range: the signed-in user's, or the guest's. */
    private val voiceKey: String get() = container.sessionStore.state.value.user?.username ?: "~guest"
    val vocalRange: VocalRange? get() = stageLayoutStore.layout.value.vocalRanges[voiceKey]

    private var pollJob: Job? = null

    init {
        viewModelScope.launch { load() }
        viewModelScope.launch {
            videoTakes.loadSingings()
            videoTakes.drainQueueFully()
        }
        viewModelScope.launch { loadVoiceTracks() }
    }

    private suspend fun load() {
        try {
            val loaded = container.songRepository.loadSong(songKey).value
            val timing = SongTiming(loaded.bpm, loaded.gridOffset ?: 0.0, loaded.beats, loaded.beatsPerBar ?: 4)
            currentSong = loaded
            notes = loaded.notes
            phrases = buildPhrases(loaded.notes, timing)
            melody = Melody(loaded.notes)
            snippets = loaded.settings?.playerSnippets ?: emptyList()
            tempoRate = loaded.settings?.tempo ?: 1.0
            transpose = loaded.settings?.transpose ?: 0
            guideOn = loaded.settings?.playerGuide ?: true
            piano = loaded.settings?.playerPianoVol?.toFloat() ?: 0.5f
            val clip = if (loaded.notesOnly) null else runCatching {
                container.songRepository.loadAudio(songKey)
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()
            val notesEnd = loaded.notes.maxOfOrNull { it.end } ?: 0.0
            durationSec = maxOf(clip?.durationSeconds ?: 0.0, notesEnd + 1.0)
            val engine = NativeEngine(clip?.sampleRate ?: 48_000)
            if (clip != null) engine.setTrack(0, clip.path)
            engine.setDuration(durationSec)
            engine.setNotes(
                loaded.notes.map { it.start }.toDoubleArray(),
                loaded.notes.map { it.duration }.toDoubleArray(),
                loaded.notes.map { it.midi }.toIntArray(),
            )
            engine.setTempo(tempoRate)
            engine.setSemitones(transpose)
            engine.setPiano(guideOn, pianoVolume)
            if (!withContext(Dispatchers.Default, EngineStarter(engine))) status = "Could not start the audio output"
            this.engine = engine
            viewModelScope.launch { localSettings.choiceFlow.collect(SingViewModelKClosure(this@SingViewModel)) }
            isMicLive = withContext(Dispatchers.Default, MicStarter(engine))
            if (!isMicLive) status = "Could not open the microphone"
            isLoaded = true
            pollJob = viewModelScope.launch { followPlayhead() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loadError = e.message ?: "The song could not be opened."
        }
    }

    /** Every 20 ms: the playhead, the microphone's readings (scored), loops and the guest minute. */
    private suspend fun followPlayhead() {
        var revision = 0L
        while (kotlinx.coroutines.currentCoroutineContext().isActive) {
            val engine = engine ?: return
            var position = engine.position
            if (engine.consumeEnded()) playing = false
            if (recording && !engine.playing) finishRecording()
            val loop = loopRange
            if (playing && loop != null && position >= loop.endInclusive) {
                engine.seek(loop.start)
                melody.reset()
                position = loop.start
            }
            if (playing && isGuest && DurationLimit.exceedsLimit(position)) {
                engine.pause()
                playing = false
                guestLimitReached = true
                if (recording) finishRecording()
            }
            playing = playing && engine.playing
            val readings = engine.pollPitch()
            if (rangeTest is SingState.FirstNote || rangeTest is SingState.Slide) {
                readings.mapNotNullTo(rangeHeard) { it.midi }
            }
            var sung: LivePitch? = null
            if (readings.isNotEmpty()) {
                val trail = ArrayList(pitchTrail)
                for (reading in readings) {
                    if (!reading.playing) continue
                    // The singer follows the shifted key, so the reading is shifted back onto the notes.
                    val midi = reading.midi?.minus(transpose)
                    val result = melody.update(reading.songTime, midi, HOP_SECONDS, midi != null)
                    sung = LivePitch(reading.midi, result.hit)
                    if (reading.midi != null) trail.add(PitchPoint(reading.songTime, reading.midi, result.hit))
                }
                pitchTrail = trail.filter { it.time > position - TRAIL_SECONDS && it.time <= position + 0.1 }
                if (sung == null) sung = LivePitch(readings.last().midi, false)
                pitch.value = sung
                score = melody.guide.shift
                scoreComplete = melody.guide.voiced
                accuracy = melody.weightedAccuracy().takeIf { it.second > 0 }?.first
            }
            micLevel = engine.micLevel
            val live = pitch.value
            val index = notes.indexOfFirst { position >= it.start && position < it.end }
            playback.value = PlaybackState(position, position, index, live.midi, live.hit, revision++)
            follow.value = FollowState(position, live.midi?.let { 440.0 * Math.pow(2.0, (it - 69) / 12) })
            delay(20)
        }
    }

    fun togglePlayback() {
        if (recording) viewModelScope.launch { finishRecording() }
        else if (playing) pausePlayback() else resumePlayback()
    }

    fun resumePlayback() {
        val engine = engine ?: return
        // A guest past the first minute is shown the limit again instead of playing on.
        if (isGuest && DurationLimit.exceedsLimit(engine.position)) {
            guestLimitReached = true
            return
        }
        loopRange?.let { loop -> if (engine.position !in loop) engine.seek(loop.start) }
        engine.play()
        playing = true
    }

    fun playIfPaused() {
        if (!playing) resumePlayback()
    }

    fun pausePlayback() {
        engine?.pause()
        playing = false
    }

    fun pauseIfPlaying() {
        if (playing) pausePlayback()
    }

    fun stopPlayback() = pausePlayback()

    fun onBackground() = pauseIfPlaying()

    fun dismissGuestLimit() {
        guestLimitReached = false
    }

    fun seek(seconds: Double) {
        val engine = engine ?: return
        val target = seconds.coerceIn(0.0, durationSec)
        engine.seek(target)
        melody.reset()
        seekCount++
        playback.value = PlaybackState(target, target, playback.value.activeIdx, null, false, playback.value.revision + 1)
    }

    fun seekTo(seconds: Double) = seek(seconds)

    fun scrollTime(delta: Double) = seek(playback.value.time + delta)

    fun changeTempo(rate: Double) {
        tempoRate = rate.coerceIn(0.5, 1.5)
        engine?.setTempo(tempoRate)
        saveSettings()
    }

    /** Moves the key by whole semitones, within an octave each way. */
    fun changeKey(semitones: Int) {
        transpose = semitones.coerceIn(-12, 12)
        engine?.setSemitones(transpose)
        saveSettings()
    }

    fun setGuide(enabled: Boolean) {
        guideOn = enabled
        engine?.setPiano(enabled, pianoVolume)
        saveSettings()
    }

    fun setPianoVolume(volume: Float) {
        piano = volume.coerceIn(0f, 1f)
        engine?.setPiano(guideOn, pianoVolume)
        saveSettings()
    }

    fun changeNotesOn(on: Boolean) {
        notesOn = on
    }

    fun changeView(view: RollView) {
        rollView = view
    }

    /** The roll's pitch window: the one set (Fit, row shifts), else the song's notes with three rows either side. */
    val rollRange: PitchRange get() = rollView?.range ?: notes.filter { it.pitched }.let { pitched ->
        PitchRange((pitched.minOfOrNull { it.midi } ?: 55) + transpose - 3, (pitched.maxOfOrNull { it.midi } ?: 72) + transpose + 3)
    }

    /** Moves the roll's pitch window by [rows] semitones, as far as the song's notes allow. */
    fun shiftRows(rows: Int) {
        val view = rollView ?: RollView(0.0, ROLL_PX_PER_SEC, rollRange)
        rollView = view.copy(range = RangeCalculator.shiftToFitNotes(view.range, rows, notes.map { it.copy(midi = it.midi + transpose) }))
    }

    /** The song's stage, a venue key kept per song in the layout; null until one is chosen. */
    var scene by mutableStateOf(stageLayoutStore.layout.value.scenes[songKey])
        private set

    /** The venue whose backdrop shows behind the stage. */
    val venue: MusicPlayer? get() = scene?.let { toVenue(it, songPitch) }

    /** The song's pitch: the middle of its sung notes as a MIDI number, 0 for a song without them. */
    private val songPitch: Double
        get() = notes.filter { it.pitched }.map { it.midi.toDouble() }.average().takeUnless { it.isNaN() } ?: 0.0

    /** Once the song is open, the stage is asked for until one is chosen. */
    val asksScene: Boolean get() = isSceneAskEnabled && isLoaded && scene == null

    /** Keeps [venue] as this song's stage. */
    fun chooseScene(venue: MusicPlayer) {
        val key = venueName(venue)
        stageLayoutStore.putScene(songKey, key, true)
        scene = key
    }

    /** "Decide for me": the venue the song's pitch gives. */
    fun decideScene() {
        toVenue("", songPitch)?.let(::chooseScene)
    }

    /** Fits the roll's pitch window to the song's notes. */
    fun fitPitch() {
        val pitched = notes.filter { it.pitched }
        if (pitched.isEmpty()) return
        val range = PitchRange(pitched.minOf { it.midi } + transpose - 2, pitched.maxOf { it.midi } + transpose + 2)
        rollView = (rollView ?: RollView(0.0, ROLL_PX_PER_SEC, range)).copy(range = range)
    }

    /** Loops between two song times; playback goes to the loop's start. */
    fun selectRange(start: Double, end: Double) {
        if (end <= start) return
        loopRange = start..end
        seek(start)
    }

    fun stopLoop() {
        loopRange = null
        snippetDraft = null
    }

    /** The scorer of the song's notes (the video layout's notes band reads it). */
    val pitchTrack: Melody get() = melody

    /** The saved stage layout; the lyrics column reads whether it is full or collapsed. */
    val stageLayout: StateFlow<StageLayout> get() = stageLayoutStore.layout

    /** Chooses a stretch as a snippet: it loops, and can be saved under a name. */
    fun chooseSnippet(start: Double, end: Double) {
        if (end <= start) return
        snippetDraft = start..end
        selectRange(start, end)
    }

    fun dropSnippetDraft() {
        snippetDraft = null
    }

    /** Saves the chosen stretch as a named snippet of this song. */
    fun saveSnippet(name: String) {
        val draft = snippetDraft ?: loopRange ?: return
        snippets = snippets + Snippet(UUID.randomUUID().toString(), name.ifBlank { "Snippet ${snippets.size + 1}" }, draft.start, draft.endInclusive)
        snippetDraft = null
        saveSettings()
    }

    fun renameSnippet(id: String, name: String) {
        snippets = snippets.map { if (it.id == id) it.copy(name = name) else it }
        saveSettings()
    }

    /** Loops a saved snippet. */
    fun repeatSnippet(snippet: Snippet) = selectRange(snippet.start, snippet.end)

    fun setStatusMessage(message: String?) {
        status = message
    }

    /** Loads the song again (the same song opened once more). */
    fun reload() {
        pollJob?.cancel()
        pausePlayback()
        engine?.close()
        engine = null
        isLoaded = false
        viewModelScope.launch { load() }
    }

    /** Starts scoring over from the current position. */
    fun clearSession() {
        melody = Melody(notes)
        pitchTrail = emptyList()
        score = 0
        accuracy = null
        scoreComplete = false
    }

    /** The record dialog ([RecordDialog]) is open: Record arms it, Start and Cancel close it. */
    private var armed by mutableStateOf(false)
    val isRecordArmed: Boolean get() = armed
    fun setRecordArmed(value: Boolean) {
        armed = value
    }
    /** The dialog's Start waits while a take runs. */
    val isStartPending: Boolean get() = recording
    /** "From here" is offered once the playhead has left the start. */
    val canStartFromHere: Boolean get() = playback.value.time > 0.0
    /** What the dialog tells of the session (a microphone that did not open). */
    val recordMessage: String? get() = status
    val takes: VideoTakes get() = videoTakes

    /**
     * Records a voice take from the microphone: from the loop's or the song's start, or from the
     * playhead when the record dialog chose "from here".
     */
    fun startRecord() {
        armed = false
        val engine = engine ?: return
        if (recording) return
        stopListening()
        clearSession()
        seek(if (videoTakes.fromStart) loopRange?.start ?: 0.0 else playback.value.time)
        engine.recordStart()
        recording = true
        resumePlayback()
        if (!playing) cancelRecord()
    }

    /** Records into a new voice track of the song, named [name], instead of a hit. */
    fun startRecordInto(name: String) {
        if (!canRecordIntoTrack || recording) return
        startRecord()
        if (recording) recordingInto = name.trim().ifEmpty { "Voice ${voiceTracks.size + 1}" }
    }

    private suspend fun loadVoiceTracks() {
        voiceTracks = try {
            container.songRepository.voiceTracksWithLinks(songKey)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun renameVoiceTrack(track: VoiceTrack, name: String) {
        viewModelScope.launch {
            runCatching { container.songRepository.updateVoice(songKey, track.id, name, null) }
                .onFailure { if (it is CancellationException) throw it else status = it.message }
            loadVoiceTracks()
        }
    }

    fun deleteVoiceTrack(track: VoiceTrack) {
        viewModelScope.launch {
            runCatching { LinkRemover(track.sharing, this@SingViewModel, track.id)(this) }
                .onFailure { if (it is CancellationException) throw it else status = it.message }
            loadVoiceTracks()
        }
    }

    /** Stops a recording and drops what was recorded. */
    fun cancelRecord() {
        armed = false
        if (!recording) return
        recording = false
        recordingInto = null
        pausePlayback()
        engine?.recordStop()
    }

    /** Ends a recording in progress and keeps it as a hit, with its result card. */
    suspend fun finishRecording() {
        pausePlayback()
        if (!recording) return
        recording = false
        val engine = engine ?: return
        val clip = restoreVoiceClip(engine.recordStop()) ?: return
        addPracticeTake(clip)
        val track = recordingInto
        if (track != null) {
            recordingInto = null
            val voiceId = UUID.randomUUID().toString()
            try {
                container.songRepository.localProjects.saveVoice(songKey, voiceId, track, true, true, encodeRecording(clip))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                status = e.message ?: "The recording could not be saved."
            }
            loadVoiceTracks()
            return
        }
        val take = Singing(UUID.randomUUID().toString(), "Take ${videoTakes.singingCount + 1}", System.currentTimeMillis())
        withContext(Dispatchers.IO) { videoTakes.saveSinging(take, null, encodeRecording(clip)) }
        videoTakes.addSinging(take)
        lastTake = TakeResult(take, score, accuracy)
    }

    fun dismissTakeResult() {
        lastTake = null
    }

    /** Plays a hit: its voice, with its voice fixes, in the engine's first voice slot, from the song's start. */
    fun listen(take: Singing) {
        val engine = engine ?: return
        if (recording) return
        singing = take
        // Undispatched: the voice is decoded and playing when listen returns.
        viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            val clip = SingingAudioJob(this@SingViewModel, take)(this) ?: return@launch
            heard = clip
            playVoice(engine, fixedVoice(take.id, clip))
        }
    }

    /** Plays a hit if another one (or none) is playing, else stops it. */
    fun toggleSinging(take: Singing) = if (singing?.id == take.id) stopListening() else listen(take)

    /** The clip in the engine's first voice slot, heard from the song's start. */
    private fun playVoice(engine: NativeEngine, clip: VoiceClip) {
        voiceClip = clip
        setVoice(engine, clip)
        engine.setVoiceGain(0, 1f)
        seek(0.0)
        resumePlayback()
    }

    private fun setVoice(engine: NativeEngine, clip: VoiceClip) =
        engine.setVoice(0, clip.samples, clip.sampleRate, packSpans(playedSpans(clip)))

    /** The voice of the hit being heard, as it was recorded. */
    private var heard: VoiceClip? = null

    /** Cleans and tunes the voices of hits; a fixed voice replaces the one playing when it is ready. */
    private val voiceWorker = PipelineWorker(viewModelScope) { id -> refixVoice(id) }

    /** Puts the hit [id]'s voice, with its fixes as far as they are done, in the engine if that hit is playing. */
    private fun refixVoice(id: String) {
        val clip = heard
        val engine = engine
        if (singing?.id == id && clip != null && engine != null) setVoice(engine, fixedVoice(id, clip))
    }

    /** The hit's voice with its voice fixes as far as they are done, the rest under way. */
    private fun fixedVoice(id: String, clip: VoiceClip): VoiceClip {
        val presence = presenceOf(id)
        val cleaner = container.platform.getAudioOutput()?.takeIf { presence.clean }
        return voiceWorker.requestClean(id, clip, presence.tuning, notes, cleaner?.let(::AudioEffectRunner))
    }

    /** Keeps a hit's voice fixes; the hit playing is heard with them. */
    fun changePresence(take: Singing, presence: VoicePresence) {
        container.voicePresence.putPresence(take.id, presence)
        refixVoice(take.id)
    }

    /** How far the clean-up of a hit's voice is, or null where the platform has no voice cleaner. */
    fun cleanupOf(take: Singing): Progress? {
        if (container.platform.getAudioOutput() == null) return null
        voiceWorker.version
        return Progress(
            sequence = voiceWorker.progressByKey[take.id],
            working = voiceWorker.errorByKey[take.id],
            done = heard?.let { singing?.id == take.id && voiceWorker.isCleanCached(take.id, it) } ?: false,
        )
    }

    fun stopListening() {
        if (singing == null) return
        engine?.setVoiceGain(0, 0f)
        singing = null
        voiceClip = null
        heard = null
        pausePlayback()
    }

    /** The audio dialog ([HitAudioDialog]) is open, for the hit [singing]. */
    var hitAudioOpen by mutableStateOf(false)
        private set

    /** Opens the audio dialog of [take]: it becomes the hit [singing], and what plays stops. */
    internal fun openHitAudio(take: Singing) {
        stopListening()
        singing = take
        hitAudioOpen = true
    }

    /** Closes the audio dialog; the hit stays [singing], for an export that follows. */
    fun closeHitAudio() {
        hitAudioOpen = false
    }

    fun renameSinging(take: Singing, name: String) = videoTakes.renameSinging(take.id, name.ifBlank { take.name })

    fun deleteSinging(take: Singing) {
        if (singing?.id == take.id) stopListening()
        videoTakes.deleteSinging(take.id)
    }

    /** Removes the hits with these ids. */
    suspend fun deleteSingings(ids: Set<String>) {
        if (singing?.id in ids) stopListening()
        videoTakes.deleteSingings(ids)
    }

    /** Runs the vocal range test on the microphone: a first note, then a slide down and one up. */
    fun startRangeTest() {
        pauseIfPlaying()
        rangeHeard.clear()
        rangeTest = SingState.Starting
        viewModelScope.launch {
            if (!isMicLive) {
                rangeTest = SingState.Problem("The microphone is not open.")
                return@launch
            }
            rangeTest = SingState.FirstNote
            val heard = withTimeoutOrNull(RANGE_WAIT_MILLIS) { while (rangeHeard.size < 10) delay(50) }
            if (rangeTest != SingState.FirstNote) return@launch
            rangeTest = if (heard == null) SingState.Problem("No voice was heard. Sing a little louder, or check the microphone.")
            else SingState.Slide(down = true)
        }
    }

    /** The singer reached the end of a slide: down goes on to up, up gives the result. */
    fun rangeLimitReached() {
        val slide = rangeTest as? SingState.Slide ?: return
        if (slide.down) {
            rangeTest = SingState.Slide(down = false)
            return
        }
        rangeTest = if (rangeHeard.isEmpty()) SingState.Problem("No voice was heard. Sing a little louder, or check the microphone.")
        else SingState.Result(VocalRange(rangeHeard.min().roundToInt(), rangeHeard.max().roundToInt()))
    }

    fun cancelRangeTest() {
        rangeTest = null
    }

    /** Keeps the measured range (sent to the account with the next sync) and suggests a key for it. */
    fun rangeTestClosed(range: VocalRange) {
        rangeTest = null
        stageLayoutStore.addUnsentRange(voiceKey, range)
        addPracticeRange(range)
        rangeAdvice = keyFor(range)?.takeIf { it != transpose }
    }

    /** The key shift that puts the middle of the song's notes at the middle of [range]. */
    fun keyFor(range: VocalRange): Int? {
        val pitched = notes.filter { it.pitched }
        if (pitched.isEmpty()) return null
        val song = (pitched.minOf { it.midi } + pitched.maxOf { it.midi }) / 2.0
        return ((range.lowest + range.highest) / 2.0 - song).roundToInt().coerceIn(-12, 12)
    }

    /** Moves the key to the one that fits the stored range. */
    fun fitKeyToRange() {
        vocalRange?.let { keyFor(it) }?.let { changeKey(it) }
    }

    fun acceptRangeAdvice() {
        rangeAdvice?.let { changeKey(it) }
        rangeAdvice = null
    }

    fun declineRangeAdvice() {
        rangeAdvice = null
    }

    fun postponeRangeAdvice() {
        rangeAdvice = null
    }

    // ---- Shared singing: other singers' performances of these notes, and stopping one's own sharing.

    /** The performances shared for this song's notes, as loadSharedPerformances last listed them. */
    var sharedPerformances by mutableStateOf<List<SharedPerformance>>(emptyList())
        private set
    /** The shared performance being listened to, or null. */
    var sharedPlaying by mutableStateOf<SharedPerformance?>(null)
        private set
    /** Shared singing is heard signed in only. */
    val canHearShared: Boolean get() = container.sessionStore.state.value.signedIn

    /** Lists the performances shared under this song's performance key (its notes and tempo). */
    suspend fun loadSharedPerformances() {
        val song = currentSong ?: return
        if (!canHearShared) return
        val key = withContext(Dispatchers.Default, SongSignatureJob(song)) ?: return
        sharedPerformances = container.apiClient.listPerformances(key)
    }

    /** Lists the shared performances again; a failed listing keeps the last one. */
    fun refreshSharedPerformances() {
        viewModelScope.launch(block = SafeInvoke(ModelStepRunner(this)))
    }

    /** Plays a shared performance's voice with the song, once its notes are found to be this song's. */
    suspend fun listenShared(performance: SharedPerformance) {
        val song = currentSong ?: return
        val engine = engine ?: return
        if (recording) return
        val key = withContext(Dispatchers.Default, SongSignatureJob(song)) ?: return
        val details = container.apiClient.getPerformance(performance.id, key)
        if (!withContext(Dispatchers.Default, SignatureMatchJob(song, details, key))) {
            status = "This performance was sung to other notes."
            return
        }
        val file = container.songRepository.audioCacheDir.resolve("performance-${VideoTakes.sanitizeId(details.id)}")
        val clip = withContext(Dispatchers.IO) {
            if (!FileSystem.SYSTEM.exists(file)) container.apiClient.downloadFile(details.voiceUrl, file)
            decodeRecording(FileSystem.SYSTEM.read(file) { readByteArray() })
        }
        stopListening()
        sharedPlaying = performance
        playVoice(engine, clip)
    }

    /** Back to one's own practice: the shared voice stops. */
    fun stopShared() {
        if (sharedPlaying == null) return
        engine?.setVoiceGain(0, 0f)
        sharedPlaying = null
        voiceClip = null
        pausePlayback()
    }

    /** Stops sharing a voice track: its performance leaves the server, the track keeps the revoked link. */
    suspend fun unshareTrack(voiceId: String) {
        val link = voiceTracks.firstOrNull { it.id == voiceId }?.sharing ?: return
        try {
            container.apiClient.deletePerformance(link.id)
        } catch (e: ApiException) {
            if (e.statusCode != 404) throw e
        }
        container.songRepository.updateVoiceLink(songKey, voiceId, link.copy(revoked = true))
        loadVoiceTracks()
        loadSharedPerformances()
    }

    /** Persists the player settings of this song (tempo, key, guide, piano, snippets). */
    private fun saveSettings() {
        val body = buildJsonObject {
            put("tempo", tempoRate)
            put("transpose", transpose)
            put("playerGuide", guideOn)
            put("playerPianoVol", pianoVolume.toDouble())
            putJsonArray("playerSnippets") {
                for (snippet in snippets) add(buildJsonObject {
                    put("id", snippet.id)
                    put("name", snippet.name)
                    put("start", snippet.start)
                    put("end", snippet.end)
                })
            }
        }
        viewModelScope.launch {
            try {
                container.songRepository.updateSongSettings(songKey, body)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                container.platform.logError("sing-settings", e)
            }
        }
    }

    override fun onCleared() {
        pollJob?.cancel()
        engine?.let {
            it.micStop()
            it.close()
        }
        engine = null
    }

    companion object {
        /** The native engine reads the microphone every 20 ms. */
        const val HOP_SECONDS = 0.02
        const val TRAIL_SECONDS = 8.0
        const val RANGE_WAIT_MILLIS = 8_000L
        /** The notes roll's scale. */
        const val ROLL_PX_PER_SEC = 140f
        /** The stability bits of the view model's parameter in lowered calls (SingingRow). */
        const val STABLE_BITS = 0
    }

    /** Sharing a hit as a video (ShareSource, ShareResultHandler); see TakeShare.kt. */
    val share = TakeShare(this, container, localSettings, stageLayoutStore)
}

/** The silence before a line, in seconds, under the name the whole-lyrics dialog reads. */
val Phrase.gapBefore: Double get() = lead
