@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.taltevex.app.ui.sing

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import com.taltevex.app.AppContainer
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.model.VoiceTrack
import com.taltevex.app.music.MusicPlayer
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.findPhraseIndex
import com.taltevex.app.ui.LibraryViewModel
import com.taltevex.app.ui.cannotOpen
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.rememberSongEdit
import com.taltevex.app.ui.TaltevexDialog
import com.taltevex.app.ui.Slot
import com.taltevex.app.ui.share.ShortsDialog
import com.taltevex.app.ui.components.PrimaryButton
import com.taltevex.app.ui.components.SecondaryButton
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel

/**
 * Sing mode for one song: the notes roll and the lyrics follow the playhead, the microphone's pitch
 * shows against the notes and is scored; the practice tools change tempo, key, guide and loops.
 */
@Composable
fun SingScreen(
    songId: String,
    onBack: () -> Unit,
    onSignIn: () -> Unit,
    viewModel: SingViewModel,
    app: AppContainer,
    stageLayouts: StageLayoutStore,
    library: LibraryViewModel? = null,
    onEditNotes: ((String) -> Unit)? = null,
) {
    val colors = LocalTaltevexColors.current
    val model = viewModel
    var wholeLyrics by remember { mutableStateOf(false) }
    var naming by remember { mutableStateOf<String?>(null) }
    var stageLater by remember { mutableStateOf(false) }
    DisposableEffect(model) { onDispose { model.pauseIfPlaying() } }
    // The record dialog: closed on entering, and closed (the song paused) when the window goes to the background.
    LaunchedEffect(model, block = ResetSingingFlag(model))
    val dismissed = !LocalLifecycleOwner.current.lifecycle.currentStateAsState().value.isAtLeast(Lifecycle.State.STARTED)
    LaunchedEffect(dismissed, block = DismissSessionSuspend(dismissed, model))
    val scope = rememberCoroutineScope()
    val overlayFade = remember { Animatable(0f) }
    val fading = remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().background(colors.background).testTag("sing-screen").drawWithContent {
            drawContent()
            // The stage dims behind the record dialog as it opens.
            if (model.isRecordArmed) drawRect(Color.Black.copy(alpha = 0.3f * overlayFade.value))
        }
    ) {
        Row(
            Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TextButton(onClick = { model.stopPlayback(); onBack() }) { Text("Back") }
            Column(Modifier.weight(1f)) {
                Text(model.currentSong?.title ?: "", fontWeight = FontWeight.SemiBold, fontSize = 18.sp, color = colors.text)
                Text(model.currentSong?.artist ?: "", fontSize = 13.sp, color = colors.textDim)
            }
            GameScore(model.score, model.accuracy, Modifier.testTag("sing-score"), model.scoreComplete, model.singing?.name, inline = true)
            TextButton(onClick = { wholeLyrics = true }, enabled = hasAnyText(model.phrases)) { Text("Whole lyrics") }
            // A local project's notes open as the library's Edit opens them: a published one offers an editable copy.
            if (onEditNotes != null && LocalProjects.isLocal(songId)) {
                val edit = rememberSongEdit(library ?: koinViewModel<LibraryViewModel>(), onEditNotes, cannotOpen(app))
                TextButton(onClick = {
                    model.stopPlayback()
                    scope.launch { withContext(Dispatchers.IO) { app.songRepository.localProjects.summaries() }.firstOrNull { it.id == songId }?.let(edit) }
                }, modifier = Modifier.testTag("edit-notes")) {
                    Slot(ScreenColors.getEditNotesButton())
                }
            }
            SharedSingingButton(model, onSignIn)
            // Guest mode has no account menu: its settings open from here.
            app.onSettingsRequested?.let { openSettings -> TextButton(onClick = openSettings) { Text("Settings") } }
        }
        val message = model.loadError ?: model.statusMessage
        if (message != null) Text(message, color = colors.error, modifier = Modifier.padding(horizontal = 16.dp))
        if (!model.isLoaded) {
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                if (model.loadError == null) CircularProgressIndicator()
            }
        } else {
            Row(Modifier.fillMaxWidth().weight(1f)) {
                // The split is kept for each orientation of the window: side by side, or stacked when taller than wide.
                val window = LocalWindowInfo.current.containerSize
                val stacked = window.height > window.width
                val layout by stageLayouts.layout.collectAsState()
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    model.venue?.let { MusicPanel(it) }
                    StageSplit(
                        stacked = stacked,
                        share = if (stacked) layout.stacked else layout.side,
                        onShare = { stageLayouts.setSplit(stacked, it) },
                        palette = colors,
                        notes = { NotesRoll(model, it) },
                        lyrics = { LyricsColumn(model, it) },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                HitsGallery(model, app, stageLayouts)
            }
        }
        PracticeTools(model, app, { naming = "" }, { stageLayouts.setHitsOpen(stageLayouts.layout.value.hitsOpen != true) })
    }
    if (model.asksScene && !stageLater) StageChooser(model) { stageLater = true }
    model.lastTake?.let { result -> TakeResultCard(model, result) }
    if (model.isRecordArmed) {
        RecordDialog(model, colors, model.videoTakes::updateMode) {
            fading.value = true
            scope.launch(block = AnimateOverlayFade(overlayFade, model, fading))
        }
    }
    if (model.hitAudioOpen) HitAudioDialog(model, model::closeHitAudio)
    model.share.request?.let { shared ->
        ShortsDialog(ShareSource(model), shared.voiceId, shared.format, model.songKey, stageLayouts) { model.share.request = null }
    }
    model.rangeTest?.let { state -> RangeTestDialog(model, state) }
    model.rangeAdvice?.let { shift ->
        TaltevexDialog(
            onDismissRequest = PostponeRangeAdviceRef(model),
            confirmButton = { TextButton(onClick = AcceptRangeAdviceRef(model)) { Text("Change the key to ${if (shift > 0) "+" else ""}$shift") } },
            dismissButton = { TextButton(onClick = DeclineRangeAdviceRef(model)) { Text("No, thanks") } },
            title = { Text("Make it fit your voice?") },
            text = { Text("Your range suits this song ${if (shift > 0) "$shift semitones higher" else "${-shift} semitones lower"}.") },
        )
    }
    if (wholeLyrics) {
        WholeLyricsDialog(model.phrases, model.playbackState.value.time, SeekRef(model)) { wholeLyrics = false }
    }
    naming?.let { name ->
        TaltevexDialog(
            onDismissRequest = { naming = null },
            confirmButton = { TextButton(onClick = { model.saveSnippet(name); naming = null }) { Slot(ScreenColors.getSaveNotesButton()) } },
            dismissButton = { TextButton(onClick = { naming = null }) { Slot(ScreenColors.getCancelSnippetButton()) } },
            title = { Slot(ScreenColors.getRenameSnippetText()) },
            text = { TextField(name, { naming = it }, singleLine = true, modifier = Modifier.testTag("snippet-name")) },
        )
    }
    if (model.guestLimitReached) {
        TaltevexDialog(
            onDismissRequest = { model.dismissGuestLimit() },
            confirmButton = { TextButton(onClick = { model.dismissGuestLimit(); onSignIn() }) { Slot(ScreenColors.getSignInText()) } },
            dismissButton = { TextButton(onClick = { model.dismissGuestLimit(); onBack() }) { Slot(ScreenColors.getBackToStartText()) } },
            title = { Slot(ScreenColors.getKeepSingingText()) },
            text = { Slot(ScreenColors.getGuestModeText()) },
        )
    }
}

/**
 * The notes around the playhead in the roll's pitch window, the sung pitch drawn over them; Fit and the
 * wheel move the window. The voice being heard shows as a waveform in a lane under the notes.
 */
@Composable
private fun NotesRoll(model: SingViewModel, modifier: Modifier) {
    val colors = LocalTaltevexColors.current
    val state = model.playbackState.value
    val notes = model.notes
    val trail = model.pitchTrail
    val shift = model.transpose
    val range = model.rollRange
    val low = range.min
    val high = range.max
    val clip = model.voiceClip
    val peaks by produceState<FloatArray?>(null, clip) { value = withContext(Dispatchers.Default) { SampleExtractor(clip, model)(this) } }
    val voiceName = model.singing?.name ?: model.sharedPlaying?.singer ?: ""
    val measurer = rememberTextMeasurer()
    Box(modifier.clipToBounds().background(colors.chartBackground).testTag("notes-roll")) {
        Canvas(
            Modifier.fillMaxSize().onPointerEvent(PointerEventType.Scroll) { event ->
                val change = event.changes.first()
                ShiftRowsRef(model)(if (change.scrollDelta.y > 0) -1 else 1)
                change.consume()
            },
        ) {
            val pxPerSec = SingViewModel.ROLL_PX_PER_SEC
            val headX = size.width * 0.25f
            val lane = peaks?.let { VOICE_LANE.toPx().coerceAtMost(size.height / 3) } ?: 0f
            val rowsHeight = size.height - lane
            val rowHeight = rowsHeight / (high - low + 1)
            fun y(midi: Double) = rowsHeight - ((midi - low + 0.5) * rowHeight).toFloat()
            for (midi in low..high) {
                val black = midi.mod(12) in setOf(1, 3, 6, 8, 10)
                drawRect(if (black) colors.blackKeyRow else colors.whiteKeyRow, Offset(0f, y(midi + 0.5)), Size(size.width, rowHeight))
            }
            if (model.notesOn) for ((index, note) in notes.withIndex()) {
                val x = headX + ((note.start - state.time) * pxPerSec).toFloat()
                val w = (note.duration * pxPerSec).toFloat()
                if (x + w < 0 || x > size.width) continue
                val color = when {
                    index == state.activeIdx -> colors.noteActive
                    note.end < state.time -> colors.notePassed
                    else -> colors.noteUpcoming
                }
                val midi = note.displayMidi(low - shift, high - shift) + shift
                drawRoundRect(color, Offset(x, y(midi + 0.4)), Size(w.coerceAtLeast(2f), rowHeight * 0.8f), CornerRadius(rowHeight * 0.3f))
            }
            for (point in trail) {
                val x = headX + ((point.time - state.time) * pxPerSec).toFloat()
                if (x < 0 || x > size.width) continue
                drawCircle(if (point.hit) colors.success else colors.coral, rowHeight * 0.22f + 1f, Offset(x, y(point.midi)))
            }
            peaks?.let { samples ->
                val label = VOICE_LABEL.toPx()
                drawWaveform(this, samples, PEAKS_PER_SECOND, model.playing, rowsHeight, lane, label,
                    state.time - (headX - label) / pxPerSec, pxPerSec.toDouble(), colors)
                drawToggleIcon(model.playing, { color -> buildStyledText(measurer, voiceName, color, null, label.toInt() - 4) }, rowsHeight, lane, label, colors)
            }
            model.loopRange?.let { loop ->
                val from = headX + ((loop.start - state.time) * pxPerSec).toFloat()
                val to = headX + ((loop.endInclusive - state.time) * pxPerSec).toFloat()
                drawRect(colors.selection.copy(alpha = 0.25f), Offset(from, 0f), Size(to - from, size.height))
            }
            drawLine(colors.cursor, Offset(headX, 0f), Offset(headX, size.height), 2f)
        }
        FitButton(colors, Modifier.align(Alignment.TopEnd).padding(6.dp), onFit = FitPitchRef(model))
    }
}

/** The voice lane's height and its label's width; the peaks come at 50 a second (WaveformUtils.buildPeaks). */
private val VOICE_LANE = 48.dp
private val VOICE_LABEL = 64.dp
private const val PEAKS_PER_SECOND = 50

/** Play and pause, the position, tempo, key, guide and the loop / snippet tools. */
@Composable
private fun PracticeTools(model: SingViewModel, app: AppContainer, onSaveSnippet: () -> Unit, onHits: () -> Unit) {
    val colors = LocalTaltevexColors.current
    val time = model.playbackState.value.time
    val scope = rememberCoroutineScope()
    var recordInto by remember { mutableStateOf<String?>(null) }
    recordInto?.let { name ->
        TaltevexDialog(
            onDismissRequest = { recordInto = null },
            confirmButton = {
                TextButton(onClick = { recordInto = null; OpenRecordFirstRef(model, scope, app, name)() }) { Slot(ScreenColors.getRecordButton()) }
            },
            dismissButton = { TextButton(onClick = { recordInto = null }) { Slot(ScreenColors.getCancelLabel()) } },
            title = { Slot(ScreenColors.getRecordIntoText()) },
            text = {
                TextField(name, { recordInto = it }, singleLine = true, label = { Row { Slot(ScreenColors.getTrackButton()) } },
                    placeholder = { Text("Voice ${model.voiceTracks.size + 1}") }, modifier = Modifier.testTag("track-name"))
            },
        )
    }
    Column(Modifier.fillMaxWidth().background(colors.panel).padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PrimaryButton(onClick = model::togglePlayback, enabled = model.isLoaded, modifier = Modifier.testTag("play")) {
                Text(if (model.playing) "Pause" else "Play")
            }
            Text("${clock(time)} / ${clock(model.durationSec)}", color = colors.text, modifier = Modifier.testTag("sing-time"))
            Slider(
                time.toFloat().coerceIn(0f, model.durationSec.toFloat().coerceAtLeast(0.01f)),
                { model.seek(it.toDouble()) },
                Modifier.weight(1f),
                valueRange = 0f..model.durationSec.toFloat().coerceAtLeast(0.01f),
            )
            Text(model.livePitch.value.midi?.let { noteName(it) } ?: "–", color = colors.textDim, modifier = Modifier.width(48.dp).testTag("sung-pitch"))
            if (model.recording) {
                PrimaryButton(onClick = model::togglePlayback, modifier = Modifier.testTag("stop-record")) { Text("Stop") }
            } else {
                SecondaryButton(onClick = { model.setRecordArmed(true) }, enabled = model.isLoaded, modifier = Modifier.testTag("record")) { Text("Record") }
            }
            if (model.canRecordIntoTrack && !model.recording) TextButton(onClick = { recordInto = "" }) { Text("Record into") }
            TextButton(onClick = onHits, modifier = Modifier.testTag("hits")) { Text("Hits (${model.videoTakes.singings.size})") }
            TextButton(onClick = model::startRangeTest, modifier = Modifier.testTag("range-test")) { Slot(ScreenColors.getYourRangeText()) }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Tempo", color = colors.text)
            TextButton(onClick = { TempoChangeFunction(model)(model.tempoRate - 0.1) }) { Text("−") }
            Text("${(model.tempoRate * 100).roundToInt()}%", color = colors.text, modifier = Modifier.testTag("tempo"))
            TextButton(onClick = { ChangeTempoRef(model)(model.tempoRate + 0.1) }) { Text("+") }
            Text("Key", color = colors.text)
            TextButton(onClick = { model.changeKey(model.transpose - 1) }) { Text("−") }
            Text(if (model.transpose > 0) "+${model.transpose}" else "${model.transpose}", color = colors.text, modifier = Modifier.testTag("key"))
            TextButton(onClick = { model.changeKey(model.transpose + 1) }) { Text("+") }
            Text("Guide", color = colors.text)
            Switch(model.guideOn, SetGuideRef(model))
            Text("Notes", color = colors.text)
            Switch(model.notesOn, ChangeNotesRef(model))
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            val line = findPhraseIndex(model.phrases, time)
            SecondaryButton(
                onClick = { lineOf(model.phrases, line)?.let { ChooseSnippetRef(model)(it.start, it.end) } },
                enabled = line >= 0,
                modifier = Modifier.testTag("repeat-line"),
            ) { Slot(ScreenColors.getRepeatButton()) }
            if (model.loopRange != null) {
                TextButton(onClick = onSaveSnippet) { Slot(ScreenColors.getSaveButton()) }
                TextButton(onClick = StopLoopRef(model)) { Text("Stop loop") }
            }
            for (snippet in model.snippets) {
                TextButton(onClick = { model.repeatSnippet(snippet) }) { Text(snippet.name) }
            }
        }
    }
}

private fun lineOf(phrases: List<Phrase>, index: Int): Phrase? = phrases.getOrNull(index)

private fun clock(seconds: Double): String {
    val whole = seconds.coerceAtLeast(0.0).toInt()
    return "%d:%02d".format(whole / 60, whole % 60)
}

private val NOTE_NAMES = listOf("C", "C♯", "D", "D♯", "E", "F", "F♯", "G", "G♯", "A", "A♯", "B")

private fun noteName(midi: Double): String {
    val key = midi.roundToInt()
    return NOTE_NAMES[key.mod(12)] + (key / 12 - 1)
}

/** Asks for the song's stage: a venue of its own, or the one the song's pitch gives. */
@Composable
private fun StageChooser(model: SingViewModel, onLater: () -> Unit) {
    val colors = LocalTaltevexColors.current
    TaltevexDialog(
        onDismissRequest = onLater,
        confirmButton = { TextButton(onClick = model::decideScene, modifier = Modifier.testTag("decide-stage")) { Slot(ScreenColors.getDecideForMeButton()) } },
        title = { Slot(ScreenColors.getChooseStageText()) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                for (row in MusicPlayer.entries.chunked(4)) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (venue in row) Column(
                        Modifier.width(76.dp).clickable { model.chooseScene(venue) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        MusicPanel(venue, Modifier.height(44.dp))
                        Text(venue.name, color = colors.text, fontSize = 13.sp)
                    }
                }
            }
        },
    )
}

/** The card after a take: its score, and singing again or listening to it. */
@Composable
private fun TakeResultCard(model: SingViewModel, result: TakeResult) {
    TaltevexDialog(
        onDismissRequest = model::dismissTakeResult,
        confirmButton = { TextButton(onClick = { model.dismissTakeResult(); model.startRecord() }) { Text("Sing again") } },
        dismissButton = { TextButton(onClick = { model.dismissTakeResult(); model.listen(result.take) }) { Text("Listen") } },
        title = { Text(result.take.name) },
        text = {
            Text(
                "Score ${result.score}" + (result.accuracy?.let { " · ${(it * 100).roundToInt()}% of the notes met" } ?: ""),
                modifier = Modifier.testTag("take-result"),
            )
        },
    )
}

/** The vocal range test: a first note, a slide down and up, then the range found. */
@Composable
private fun RangeTestDialog(model: SingViewModel, state: SingState) {
    TaltevexDialog(
        onDismissRequest = model::cancelRangeTest,
        confirmButton = {
            when (state) {
                is SingState.Slide -> TextButton(onClick = model::rangeLimitReached) { Text("That's my limit") }
                is SingState.Result -> TextButton(onClick = { RangeTestClosedRef(model)(state.range) }) { Text("Done") }
                is SingState.Problem -> TextButton(onClick = model::startRangeTest) { Text("Try again") }
                else -> {}
            }
        },
        dismissButton = {
            if (state is SingState.Result) TextButton(onClick = model::startRangeTest) { Slot(ScreenColors.getTestAgainButton()) }
            else TextButton(onClick = model::cancelRangeTest) { Text("Cancel") }
        },
        title = { Row { Slot(ScreenColors.getYourRangeText()) } },
        text = {
            Text(
                when (state) {
                    SingState.Intro, SingState.Starting -> "Opening the microphone…"
                    SingState.FirstNote -> "Sing a comfortable note and hold it."
                    is SingState.Slide -> if (state.down) "Slide down as low as you can." else "Now slide up as high as you can."
                    is SingState.Result -> "${noteName(state.range.lowest.toDouble())} – ${noteName(state.range.highest.toDouble())}"
                    is SingState.Problem -> state.text
                },
                modifier = Modifier.testTag("range-state"),
            )
        },
    )
}
