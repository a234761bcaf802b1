package com.taltevex.app.ui.sing

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.taltevex.app.AppContainer
import com.taltevex.app.ToastMessage
import com.taltevex.app.audio.ActionQueue
import com.taltevex.app.audio.AudioSource
import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.renderSongTimeline
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.data.VoicePresence
import com.taltevex.app.model.Note
import com.taltevex.app.model.Song
import com.taltevex.app.music.Melody
import com.taltevex.app.music.VoiceReading
import com.taltevex.app.music.alignReadings
import com.taltevex.app.music.extractVoiceReadings
import com.taltevex.app.ui.share.ShareFormat
import com.taltevex.app.ui.share.renderWithEngine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A hit chosen for a video: its voice id (the key of the caches) and the format asked for. */
class SharedTake(val take: Singing, val format: ShareFormat) {
    val voiceId: String get() = take.id
}

/**
 * What sharing a hit as a video needs from sing mode ([ShareSource]): the app's platform and
 * toasts, an action queue through which the preview pauses the song, and for each hit shared its
 * voice, its pitch readings and the melody scored from them.
 */
class TakeShare internal constructor(
    private val model: SingViewModel,
    private val container: AppContainer,
    val fileStore: DeviceChoiceStore,
    private val stageLayoutStore: StageLayoutStore,
) {
    val platform get() = container.platform
    val toasts get() = container.toasts
    val actionQueue = ActionQueue()

    /** The hit whose Shorts/Full dialog is open. */
    var request by mutableStateOf<SharedTake?>(null)

    private val voices = HashMap<String, VoiceClip>()
    val readingsCache = HashMap<String, List<VoiceReading>>()
    val scorerCache = HashMap<String, Melody>()

    init {
        // The preview player pauses the song playing here before it starts.
        actionQueue.add({ false }, { model.playing }, { model.pauseIfPlaying() })
    }

    /** Reads the hit's voice, hears its pitch and scores it against the song's notes, then opens the dialog. */
    suspend fun open(take: Singing, format: ShareFormat) {
        try {
            val clip = voiceOf(take)
            val readings = withContext(Dispatchers.Default) { extractVoiceReadings(clip, CLARITY, MIN_VOLUME_DB) }
            readingsCache[take.id] = readings
            scorerCache[take.id] = alignReadings(model.notes, readings, GUIDE_TOLERANCE, OCTAVE_FOLDING)
            request = SharedTake(take, format)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            toasts.show(ToastMessage("The hit could not be opened: ${e.message}"))
        }
    }

    /** The hit's voice, read from its folder once and kept for [trackSource]. */
    suspend fun voiceOf(take: Singing): VoiceClip = voices[take.id]
        ?: withContext(Dispatchers.IO, SingingAudioJob(model, take))!!.also { voices[take.id] = it }

    /** The sound of one id: the backing, the notes on the piano (rendered by [renderTake]) or a shared hit's voice. */
    fun trackSource(song: Song, id: String): AudioSource? = when (id) {
        "backing" -> if (song.notesOnly) null else AudioSource(id, "Backing", 1f) {
            withContext(Dispatchers.IO) {
                val audio = container.songRepository.loadAudio(model.songKey)
                val (left, right) = audio.readStereo()
                PcmAudio(left, right, audio.sampleRate)
            }
        }
        "notes" -> AudioSource(id, "Notes (piano)", 1f) { PcmAudio(FloatArray(0), FloatArray(0), SAMPLE_RATE) }
        else -> voices[id]?.let { clip ->
            AudioSource(id, request?.take?.name ?: id, 1f) {
                withContext(Dispatchers.Default) {
                    val (voice, _) = renderSongTimeline(clip)
                    PcmAudio(voice, voice.copyOf(), clip.sampleRate)
                }
            }
        }
    }

    fun presenceOf(id: String): VoicePresence = container.voicePresence.presences.value[id] ?: VoicePresence()

    val isVoiceReverbOn: Boolean get() = stageLayoutStore.layout.value.voiceReverbOn
    val voiceReverb: Float get() = stageLayoutStore.layout.value.voiceReverb

    companion object {
        const val SAMPLE_RATE = 44100
        /** The live scorer's settings ([Melody]'s defaults), so a hit scores here as it did when sung. */
        const val GUIDE_TOLERANCE = 50.0
        const val OCTAVE_FOLDING = true
        /** The native engine's pitch settings for the microphone. */
        const val CLARITY = 0.5f
        const val MIN_VOLUME_DB = -60f
    }
}

// The sing view model's share members under the names ShareSource and ShareResultHandler call.

/** Opens the Shorts/Full dialog for a hit once its voice is heard and scored. */
fun SingViewModel.startSinging(singing: Singing, format: ShareFormat) {
    viewModelScope.launch { share.open(singing, format) }
}

fun SingViewModel.Companion.getSettings(model: SingViewModel): TakeShare = model.share

fun SingViewModel.Companion.getFileStore(model: SingViewModel): DeviceChoiceStore = model.share.fileStore

/**
 * Renders [duration] seconds from [start] of the synthesized [id] track ("notes": the song's notes
 * on the piano at the guide's volume).
 */
suspend fun SingViewModel.Companion.renderTake(
    model: SingViewModel,
    song: Song,
    id: String,
    tempo: Double,
    semitones: Int,
    notes: List<Note>,
    songDuration: Double,
    start: Double,
    duration: Double,
): PcmAudio = renderWithEngine(TakeShare.SAMPLE_RATE, tempo, semitones, songDuration, start, duration) { engine ->
    if (id == "notes") {
        engine.setNotes(
            notes.map { it.start }.toDoubleArray(),
            notes.map { it.duration }.toDoubleArray(),
            notes.map { it.midi }.toIntArray(),
        )
        engine.setPiano(true, model.pianoVolume)
    }
}

fun SingViewModel.trackSource(song: Song, id: String): AudioSource? = share.trackSource(song, id)

fun SingViewModel.presenceOf(id: String): VoicePresence = share.presenceOf(id)

/** The voice effect's echo beat for a song: one beat at its tempo. */
fun SingViewModel.clipOptions(song: Song): Double = song.bpm?.takeIf { it > 0 }?.let { 60.0 / it } ?: 0.0

fun SingViewModel.isVoiceReverbOn(): Boolean = share.isVoiceReverbOn

fun SingViewModel.getVoiceReverb(): Float = share.voiceReverb

/** The notes on the piano are offered while the guide plays them. */
fun SingViewModel.isNotesTrackEnabled(): Boolean = guideOn

/** Sing mode has no metronome. */
fun SingViewModel.isMetronomeEnabled(): Boolean = false

fun SingViewModel.getScorerCache(): Map<String, Melody> = share.scorerCache

fun SingViewModel.getReadingsCache(): Map<String, List<VoiceReading>> = share.readingsCache

val SingViewModel.guideTolerance: Double get() = TakeShare.GUIDE_TOLERANCE

fun SingViewModel.isCountIn(): Boolean = TakeShare.OCTAVE_FOLDING

fun SingViewModel.getProfileStore() = profileStore
