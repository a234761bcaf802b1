package com.taltevex.app.ui.share

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.taltevex.app.ToastMessage
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.ui.LocalThemeColors
import com.taltevex.app.ui.controls.BrandSwitch
import com.taltevex.app.ui.controls.PrimaryButton
import com.taltevex.app.ui.controls.SecondaryButton
import org.koin.compose.koinInject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okio.Path
import kotlin.time.TimeSource

/**
 * The Shorts / Full video dialog of a take (the decompiled facade named it ChoiceCard): layout and
 * overlays, the sounds of the mix, the part of the song, a live preview frame, the video export with
 * its progress, and the cover image. Its helper classes (ExportRef, SetPartRef, LoadFileJob, ...)
 * call the members below.
 */
internal object ChoiceCard {
    fun optionsOf(state: MutableState<ShortsOptions>): ShortsOptions = state.value

    fun selectedOf(state: MutableState<Set<String>>): Set<String> = state.value

    fun nameOf(state: MutableState<String?>): String? = state.value

    fun startValue(state: MutableDoubleState): Double = state.doubleValue

    fun endValue(state: MutableDoubleState): Double = state.doubleValue

    fun clockValue(state: MutableDoubleState): Double = state.doubleValue

    fun readIndex(state: MutableState<Int>): Int = state.value

    fun currentFrame(state: State<Sampler?>): Sampler? = state.value

    /** Stops the preview: its job, the player and the playing flag. */
    fun stopPreview(player: ShortsPlayer, job: MutableState<Job?>, started: MutableState<Boolean>) {
        job.value?.cancel()
        job.value = null
        player.pause()
        started.value = false
    }

    /**
     * Exports [scene] as a video of [format]: stops the preview, builds the item from the selected
     * sounds and the artwork (the song's video only when [flag] is set), asks for the output file
     * and renders it in [exportJob], reporting progress in [level]. [onDone] runs once the file is
     * written; a failure is reported through the session's toasts and leaves the dialog open.
     */
    fun export(
        scene: ShortsScene,
        host: ShortsHost,
        flag: Boolean,
        scope: CoroutineScope,
        player: ShortsPlayer,
        job: MutableState<Job?>,
        started: MutableState<Boolean>,
        name: MutableState<String?>,
        level: MutableFloatState,
        fontResolver: FontFamily.Resolver,
        fontFamily: FontFamily,
        format: VideoFormat,
        onDone: () -> Unit,
        options: MutableState<ShortsOptions>,
        selected: MutableState<Set<String>>,
        pairs: State<Pair<ImageBitmap?, Path?>>,
        durationState: MutableState<Double>,
        exportJob: MutableState<Job?>,
        clock: MutableDoubleState,
    ) {
        if (exportJob.value?.isActive == true) return
        stopPreview(player, job, started)
        val chosen = optionsOf(options)
        val (image, videoPath) = pairs.value
        val item = host.createItem(selectedOf(selected), image, videoPath.takeIf { flag })
        // The cover goes in front of the first frame only when asked for.
        val target = if (chosen.coverFirst) coverTarget(scene, chosen, clock.doubleValue) else null
        val output = host.playlist.buildPath("Export video", "${host.name} (${format.name}).mp4") ?: return
        durationState.value = videoDuration(scene, chosen)
        level.floatValue = 0f
        exportJob.value = scope.launch {
            try {
                renderVideo(
                    host.playlist, scene, chosen, item, fontResolver, fontFamily, output, format, target,
                ) { level.floatValue = it }
                host.addListener(ToastMessage("Video saved: ${output.name}"))
                onDone()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                host.playlist.logError("video.export", e)
                host.addListener(ToastMessage(e.message ?: "The video could not be exported."))
            } finally {
                exportJob.value = null
                level.floatValue = 0f
            }
        }
    }

    /**
     * Moves the part to [start]..[end] within the song, clamped by [TimeRange]: a moved start or end
     * keeps the part between 5 and 90 s, a moved window keeps its length. Stops the preview and puts
     * its clock back to the start of the clip.
     */
    fun setPart(
        player: ShortsPlayer,
        job: MutableState<Job?>,
        started: MutableState<Boolean>,
        startHolder: MutableDoubleState,
        endHolder: MutableDoubleState,
        options: MutableState<ShortsOptions>,
        song: ShortsScene,
        offsetHolder: MutableDoubleState,
        start: Double,
        end: Double,
    ) {
        stopPreview(player, job, started)
        val range = TimeRange(song.from, song.to)
        val oldStart = startValue(startHolder)
        val oldEnd = endValue(endHolder)
        val (newStart, newEnd) = when {
            start != oldStart && end != oldEnd -> range.clampWindow(start, end - start)
            start != oldStart -> range.clampStart(start, oldStart, oldEnd) to oldEnd
            else -> oldStart to range.clampEnd(end, oldStart, oldEnd)
        }
        startHolder.doubleValue = newStart
        endHolder.doubleValue = newEnd
        offsetHolder.doubleValue = clipStart(song.withRange(newStart, newEnd), optionsOf(options))
    }

    /** The frame the cover shows: the title card, the preview's frame at [now] or the best sung moment. */
    fun coverTarget(scene: ShortsScene, options: ShortsOptions, now: Double): ShortsTarget = when (options.cover) {
        CoverKind.TitleCard -> defaultTarget(scene, options)
        CoverKind.ThisFrame -> ShortsTarget(options, now)
        CoverKind.BestMoment -> noteTarget(scene, options) ?: defaultTarget(scene, options)
    }
}

private val CoverKind.label: String
    get() = when (this) {
        CoverKind.TitleCard -> "Title card"
        CoverKind.ThisFrame -> "This frame"
        CoverKind.BestMoment -> "Best moment"
    }

/**
 * The video dialog for the take whose voice track is [voiceId], in [format], on [session] (the sing
 * screen hands its ShareSource). The choices are restored from and saved to [store] under
 * [songKey] when the dialog closes.
 */
@Composable
fun ShortsDialog(
    session: ShareSession,
    voiceId: String?,
    format: ShareFormat,
    songKey: String,
    store: StageLayoutStore = koinInject(),
    onClose: () -> Unit,
) {
    val colors = LocalThemeColors.current
    val scope = rememberCoroutineScope()
    val bounds = session.durationRange
    val whole = remember(voiceId) { session.createSegment(voiceId, bounds.first, bounds.second) } ?: return
    val stored = remember { store.layout.value.videoExport[songKey] }
    val tracks = remember(voiceId) { session.getMetadataFor(voiceId) }
    val voiceEntries = remember(tracks) { tracks.filter { it.first == voiceId } }
    val initialOptions = remember { stored?.options ?: ShortsOptions() }
    val options = remember { mutableStateOf(initialOptions) }
    val selected = remember {
        mutableStateOf(
            stored?.let { choices -> choices.sounds + listOfNotNull(voiceId?.takeIf { choices.voice }) }
                ?: session.getIdsFor(voiceId),
        )
    }
    val name = remember { mutableStateOf(voiceId) }
    // The part starts a second before the first note; Shorts keep to a minute by default.
    val range = remember { TimeRange(whole.from, whole.to) }
    val firstNote = whole.notes.minOfOrNull { it.start } ?: whole.from
    val initialPart = remember {
        range.clampWindow(
            firstNote - 1.0,
            stored?.partSeconds ?: if (format == ShareFormat.Shorts) 60.0 else range.span,
        )
    }
    val startClock = remember { mutableDoubleStateOf(initialPart.first) }
    val endClock = remember { mutableDoubleStateOf(initialPart.second) }
    var partChanged by remember { mutableStateOf(false) }
    val scene = remember(startClock.doubleValue, endClock.doubleValue) {
        whole.withRange(startClock.doubleValue, endClock.doubleValue)
    }
    val player = remember { AudioPreviewPlayer(session.audioEngine, 44100, session.dataStore) }
    val job = remember { mutableStateOf<Job?>(null) }
    val started = remember { mutableStateOf(false) }
    val clock = remember { mutableDoubleStateOf(clipStart(scene, options.value)) }
    val level = remember { mutableFloatStateOf(0f) }
    val exportJob = remember { mutableStateOf<Job?>(null) }
    val durationState = remember { mutableStateOf(0.0) }
    val artwork = produceState<Pair<ImageBitmap?, Path?>>(null to null) {
        value = runCatching { session.loadArtwork() }.getOrDefault(null to null)
    }
    val frameHolder = remember { mutableStateOf<Sampler?>(null) }
    val mutex = remember { Mutex() }
    var videoFrame by remember { mutableStateOf<ImageBitmap?>(null) }
    val fontResolver = LocalFontFamilyResolver.current
    val fontFamily = MaterialTheme.typography.bodyMedium.fontFamily ?: FontFamily.Default
    val textMeasurer = rememberTextMeasurer()
    var coverMessage by remember { mutableStateOf<String?>(null) }

    DisposableEffect(player) { PlayerDisposeEffect(player) }
    DisposableEffect(mutex) { ReleaseEffect(mutex, frameHolder) }
    DisposableEffect(partChanged) {
        ExportChoicesEffect(
            store, songKey, session, initialOptions, voiceEntries, !partChanged, stored,
            options, selected, name, endClock, startClock, bounds,
        )
    }
    // The song's video, when it has one and it can be read here, gives the preview its background.
    LaunchedEffect(artwork.value.second) {
        val path = artwork.value.second ?: return@LaunchedEffect
        frameHolder.value = withContext(Dispatchers.IO) { LoadFileJob(coroutineContext[Job], session, path)(this) }
    }
    LaunchedEffect(clock.doubleValue, frameHolder.value) {
        val frame = frameHolder.value ?: return@LaunchedEffect
        videoFrame = withContext(Dispatchers.Default) { MeasureFrameJob(mutex, session, clock, frame)(this) }
    }

    val setPart = SetPartRef(player, job, started, startClock, endClock, options, whole, clock)
    val export = ExportRef(
        scene, session, true, scope, player, job, started, name, level, fontResolver, fontFamily, format,
        onClose, options, selected, artwork, durationState, exportJob, clock,
    )
    val exporting = exportJob.value != null
    val close = {
        ChoiceCard.stopPreview(player, job, started)
        exportJob.value?.cancel()
        onClose()
    }

    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier.clip(RoundedCornerShape(20.dp)).background(colors.surface).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                if (format == ShareFormat.Shorts) "Shorts video" else "Full video",
                style = MaterialTheme.typography.titleLarge, color = colors.text, fontWeight = FontWeight.Bold,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // The preview frame, drawn by the share-card renderer at the preview clock.
                val previewWidth = if (format == ShareFormat.Shorts) 225.dp else 400.dp
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Canvas(
                        Modifier.size(previewWidth, previewWidth * format.height.toFloat() / format.width)
                            .clip(RoundedCornerShape(8.dp)),
                    ) {
                        drawRect(Color.Black, size = size)
                        drawNoteFrame(
                            this, scene, options.value, clock.doubleValue, videoFrame ?: artwork.value.first,
                            textMeasurer, fontFamily,
                        )
                    }
                    SecondaryButton({
                        if (started.value) {
                            ChoiceCard.stopPreview(player, job, started)
                        } else {
                            job.value = scope.launch { playPreview(session, player, scene, options.value, selected.value, artwork.value, clock, started) }
                        }
                    }, enabled = !exporting) { Text(if (started.value) "Pause" else "Play") }
                }
                Column(
                    Modifier.width(340.dp).heightIn(max = 560.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    val current = options.value
                    fun change(update: ShortsOptions) {
                        options.value = update
                        if (!started.value) clock.doubleValue = clipStart(scene, update)
                    }
                    Heading("Layout")
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        ShortsLayout.entries.forEach { layout ->
                            OptionChip(layout.label, current.layout == layout, !exporting) { change(current.copy(layout = layout)) }
                        }
                    }
                    Text(current.layout.detail, style = MaterialTheme.typography.bodySmall, color = colors.textDim)
                    Toggle("Notes", current.notes, !exporting) { change(current.copy(notes = it)) }
                    Toggle("Lyrics", current.lyrics, !exporting) { change(current.copy(lyrics = it)) }
                    Toggle("Accuracy", current.score, !exporting) { change(current.copy(score = it)) }
                    Toggle("Points", current.points, !exporting) { change(current.copy(points = it)) }
                    Toggle("Intro", current.intro, !exporting) { change(current.copy(intro = it)) }
                    Toggle("Quick start", current.quickStart, !exporting && !current.intro) { change(current.copy(quickStart = it)) }
                    Toggle("End card", current.endCard, !exporting) { change(current.copy(endCard = it)) }
                    Heading("Sound")
                    tracks.forEach { (id, label) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(id in selected.value, { on ->
                                ChoiceCard.stopPreview(player, job, started)
                                selected.value = if (on) selected.value + id else selected.value - id
                            }, enabled = !exporting)
                            Text(label, color = colors.text)
                        }
                    }
                    Heading("Part")
                    PartStrip(whole, startClock.doubleValue, endClock.doubleValue, !exporting) { start ->
                        partChanged = true
                        val length = endClock.doubleValue - startClock.doubleValue
                        setPart(start, start + length)
                    }
                    Text(
                        "${formatSeconds(startClock.doubleValue)} – ${formatSeconds(endClock.doubleValue)}" +
                            " · video ${formatSeconds(videoDuration(scene, current))}",
                        style = MaterialTheme.typography.bodySmall, color = colors.textDim,
                    )
                    Heading("Cover")
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        CoverKind.entries.forEach { kind ->
                            OptionChip(kind.label, current.cover == kind, !exporting) { change(current.copy(cover = kind)) }
                        }
                    }
                    CoverPreview(session, scene, current, clock.doubleValue, mutex, frameHolder.value, artwork.value.first, textMeasurer, fontFamily, format)
                    Toggle("Cover as the first frame", current.coverFirst, !exporting) { change(current.copy(coverFirst = it)) }
                    SecondaryButton({
                        val target = ChoiceCard.coverTarget(scene, current, clock.doubleValue)
                        val output = session.playlist.buildPath("Save cover", "${session.name}.png")
                        if (output != null) {
                            scope.launch {
                                val item = session.createItem(selected.value, artwork.value.first, null)
                                val written = saveFrame(session.playlist, scene, target, item, fontResolver, fontFamily, output, format)
                                coverMessage = if (written) "Cover saved: ${output.name}" else "The cover could not be saved."
                            }
                        }
                    }, enabled = !exporting) { Text("Save cover") }
                    coverMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = colors.textDim) }
                }
            }
            if (exporting) {
                LinearProgressIndicator({ level.floatValue }, Modifier.fillMaxWidth())
                Text(
                    "Exporting ${formatSeconds(durationState.value)} of video…",
                    style = MaterialTheme.typography.bodySmall, color = colors.textDim,
                )
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                if (exporting) {
                    SecondaryButton({ exportJob.value?.cancel() }, content = ShortsDialogSingletons.stopContent())
                } else {
                    SecondaryButton(close, content = ShortsDialogSingletons.cancelContent())
                    PrimaryButton(export) { Text("Export video") }
                }
            }
        }
    }
}

/** The cover frame as it will be saved, with the song's video frame at the cover's time when there is one. */
@Composable
private fun CoverPreview(
    session: ShareSession,
    scene: ShortsScene,
    options: ShortsOptions,
    now: Double,
    mutex: Mutex,
    frame: Sampler?,
    image: ImageBitmap?,
    textMeasurer: TextMeasurer,
    fontFamily: FontFamily,
    format: ShareFormat,
) {
    val target = remember(scene, options, now.takeIf { options.cover == CoverKind.ThisFrame }) {
        ChoiceCard.coverTarget(scene, options, now)
    }
    var videoFrame by remember { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(target, frame) {
        videoFrame = frame?.let { withContext(Dispatchers.Default) { MeasureSceneJob(mutex, session, target, it)(this) } }
    }
    val width = if (format == ShareFormat.Shorts) 90.dp else 160.dp
    Canvas(Modifier.size(width, width * format.height.toFloat() / format.width).clip(RoundedCornerShape(6.dp))) {
        drawRect(Color.Black, size = size)
        drawNoteFrame(this, scene, target.options, target.time, videoFrame ?: image, textMeasurer, fontFamily)
    }
}

@Composable
private fun Heading(text: String) =
    Text(text, style = MaterialTheme.typography.titleSmall, color = LocalThemeColors.current.text, fontWeight = FontWeight.SemiBold)

@Composable
private fun Toggle(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = LocalThemeColors.current.text)
        BrandSwitch(checked, onChange, enabled = enabled)
    }
}

/**
 * The song's notes along a scrolled strip with the part marked; a tap moves the part to start at
 * the tapped time. The strip scrolls to the part (PlayerSeekJob) whenever the part moves.
 */
@Composable
private fun PartStrip(song: ShortsScene, start: Double, end: Double, enabled: Boolean, onStart: (Double) -> Unit) {
    val colors = LocalThemeColors.current
    val pxPerSecond = with(LocalDensity.current) { 6.dp.toPx() }
    val length = (song.to - song.from).coerceAtLeast(1.0)
    val scroll: ScrollState = rememberScrollState()
    val scrollTarget = remember { mutableStateOf(0) }
    scrollTarget.value = ((start - song.from) * pxPerSecond - 24 * pxPerSecond).toInt().coerceAtLeast(0)
    LaunchedEffect(scrollTarget.value) { PlayerSeekJob(scroll, scrollTarget)(this) }
    val width = with(LocalDensity.current) { (length * pxPerSecond).toFloat().toDp() }
    Box(Modifier.fillMaxWidth().horizontalScroll(scroll)) {
        Canvas(
            Modifier.width(width).height(36.dp).pointerInput(enabled, song) {
                if (enabled) detectTapGestures { onStart(song.from + it.x / pxPerSecond) }
            },
        ) {
            drawRect(colors.sunken, size = size)
            drawRect(
                colors.accent.copy(alpha = 0.3f),
                Offset(((start - song.from) * pxPerSecond).toFloat(), 0f),
                Size(((end - start) * pxPerSecond).toFloat(), size.height),
            )
            val low = song.lowPitch
            val rows = (song.highPitch - low).coerceAtLeast(1)
            song.notes.forEach { note ->
                val y = size.height * (1f - (note.midi - low).toFloat() / rows)
                drawRect(
                    colors.text.copy(alpha = 0.7f),
                    Offset(((note.start - song.from) * pxPerSecond).toFloat(), y - 1.5f),
                    Size((note.duration * pxPerSecond).toFloat().coerceAtLeast(2f), 3f),
                )
            }
        }
    }
}

private fun formatSeconds(seconds: Double): String {
    val total = seconds.toInt().coerceAtLeast(0)
    return "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
}

/**
 * Plays the clip from the preview clock: mixes the selected sounds the way the export does, loads
 * them into the player and moves the clock with playback. Without sound (no engine) the clock runs
 * on its own, so the frame still plays.
 */
private suspend fun CoroutineScope.playPreview(
    session: ShareSession,
    player: ShortsPlayer,
    scene: ShortsScene,
    options: ShortsOptions,
    selected: Set<String>,
    artwork: Pair<ImageBitmap?, Path?>,
    clock: MutableDoubleState,
    started: MutableState<Boolean>,
) {
    val start = clipStart(scene, options)
    val length = videoDuration(scene, options)
    val end = start + length
    if (clock.doubleValue >= end - 0.05 || clock.doubleValue < start) clock.doubleValue = start
    started.value = true
    val item = session.createItem(selected, artwork.first, null)
    val loaded = runCatching {
        val (left, right) = sampleAudio(
            item, start, length, if (options.endCard) 2.5 else 1.0,
            playbackStart(scene, options), fadeInDuration(scene, options), getRampEnd(scene, options),
        )
        player.loadSamples(left, right, start)
    }.getOrDefault(false)
    val from = clock.doubleValue
    if (loaded) player.playFrom(from)
    val mark = TimeSource.Monotonic.markNow()
    while (isActive && clock.doubleValue < end) {
        clock.doubleValue = if (loaded && player.isPlaying) player.position() else from + mark.elapsedNow().inWholeMilliseconds / 1000.0
        if (loaded && player.isEnded()) break
        delay(16)
    }
    player.pause()
    started.value = false
}
