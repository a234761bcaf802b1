/*
 * Shows the detection dialog, where the user picks an audio source, whether to detect notes, words
 * or both, the models and the language, and then starts a run on the editor view model. It has two
 * modes: with a `range` it works on one part of a lane and can compare several note models, and
 * without one it lists every song track and recording. Starting picks are seeded once from the
 * last choices kept in `StageLayoutStore`, and each confirmed run writes the new picks back.
 * Readiness flags built from download states, installed plugins and the user's tier decide whether
 * Detect is enabled. `LanguageSelect` and `Choice` are the row widgets it draws with.
 */
package com.taltevex.app.ui.edit

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.data.DownloadState
import com.taltevex.app.data.ModelTask
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.music.lyricLines
import com.taltevex.app.ui.AppDialog
import com.taltevex.app.ui.LocalThemeColors
import com.taltevex.app.ui.ModelDropdown
import com.taltevex.app.ui.ModelOption
import com.taltevex.app.ui.PluginSection
import com.taltevex.app.ui.PluginsScreen
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.buildModelOptions
import com.taltevex.app.ui.name
import com.taltevex.app.ui.controls.AppDropdownItem
import com.taltevex.app.ui.controls.AppDropdownMenu
import com.taltevex.app.ui.controls.Checkbox
import com.taltevex.app.ui.controls.GhostButton
import com.taltevex.app.ui.controls.PrimaryButton
import com.taltevex.app.ui.controls.RadioButton
import com.taltevex.app.ui.controls.SecondaryButton
import com.taltevex.app.ui.handCursor
import com.taltevex.app.ui.handCursorIf
import com.taltevex.app.ui.onTap
import com.taltevex.app.ui.panel
import com.taltevex.app.ui.pressable
import com.taltevex.app.ui.selectedPanel
import org.koin.compose.koinInject

/**
 * Language codes paired with their menu labels; the code is what gets stored and passed to
 * detection, and "auto" comes first as the recognising default.
 */
private val LANGUAGES = listOf(
    "auto" to "Auto (recognise)",
    "en" to "English",
    "ru" to "Russian",
    "uk" to "Ukrainian",
    "es" to "Spanish",
    "pt" to "Portuguese",
    "fr" to "French",
    "de" to "German",
    "it" to "Italian",
    "tr" to "Turkish",
    "ja" to "Japanese",
    "yue" to "Cantonese",
    "zh" to "Mandarin Chinese",
)

/**
 * Everything is recomputed on each recomposition from view-model state, while the user's picks
 * live in `remember` slots that last as long as the dialog stays composed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DetectDialog(vm: EditorViewModel, range: LaneRange? = null) {
    val C = LocalThemeColors.current
    // Reading the value subscribes this composable to playback progress, so the dialog recomposes
    // as playback moves.
    vm.playbackProgress.collectAsState().value
    val advanced = vm.isAdvanced
    // Vocal tracks first.
    val tracks = vm.tracks.sortedBy {
        // Sort key 0 for tracks of kind "vocals" or whose name contains "voc" in any case, and 1
        // for the rest; because `sortedBy` is stable, the order among equals is kept, so [Drums,
        // Lead Vox, Vocals] becomes [Lead Vox, Vocals, Drums].
        if (it.kind != "vocals" && !it.name.contains("voc", ignoreCase = true)) 1 else 0
    }
    // Remembered without keys, so a later change to the track lists does not reset the user's
    // pick; the null case is handled by the effect below.
    var targetRef by remember {
        mutableStateOf<AudioSource?>(
            // The range pins the source; otherwise the first song track, then the first recording.
            range?.source
                ?: tracks.firstOrNull()?.let { AudioSource.SongTrackRef(it.id) }
                ?: vm.voiceTracks.firstOrNull()?.let { AudioSource.VoiceRef(it.id) },
        )
    }
    // Nothing picked yet: take a recording once one appears.
    LaunchedEffect(vm.voiceTracks) {
        // Keyed on the list of recordings, so this runs again when one is added, but it only fills
        // an empty pick and never overrides a chosen source.
        if (targetRef == null) vm.voiceTracks.firstOrNull()?.let { targetRef = AudioSource.VoiceRef(it.id) }
    }

    // Last session's notes/words/lyrics/compare picks.
    val section = koinInject<StageLayoutStore>()
    // Read once when the dialog enters composition; changes to the store while it is open do not
    // reset the seeded picks.
    val remembered = remember { section.layout.value.lastChoices }

    // Both flows are collected, so finishing a download or installing a plugin recomposes the
    // dialog and recomputes the ready flags below.
    val downloadStates by vm.models.states.collectAsState()
    val installedPlugins by vm.models.installed.collectAsState()

    // Note options include the built-in models as well as installed note plugins; lyrics options
    // at the next step come only from plugins.
    val notesOptions = buildModelOptions(installedPlugins, ModelTask.Notes, includeBuiltInModels = true)
    // With no remembered note model, the default is "swiftf0".
    var notesModel by remember { mutableStateOf(remembered.notes ?: "swiftf0") }
    // A remembered id that is no longer offered, such as an uninstalled plugin, falls back to the
    // first option.
    val notesModelOption = notesOptions.firstOrNull { it.id == notesModel } ?: notesOptions.first()
    // Only the two built-in ids map to their own engines; any other id is treated as a plugin
    // model.
    val engine = when (notesModelOption.id) {
        "swiftf0" -> PitchEngine.SwiftF0
        "basicpitch" -> PitchEngine.BasicPitch
        else -> PitchEngine.Plugin
    }
    // Null for the built-in models, and set when the chosen option comes from a plugin.
    val notesPlugin = notesModelOption.plugin

    val lyricsOptions = buildModelOptions(installedPlugins, ModelTask.Lyrics)
    // Options without a plugin are dropped, so this list holds plugin objects only.
    val lyricsPlugins = lyricsOptions.mapNotNull { it.plugin }

    // Same id-to-engine mapping as above, applied to each compare option when the run starts.
    fun engineOf(option: ModelOption): PitchEngine = when (option.id) {
        "swiftf0" -> PitchEngine.SwiftF0
        "basicpitch" -> PitchEngine.BasicPitch
        else -> PitchEngine.Plugin
    }

    // A plugin model counts only when installed, downloaded and allowed on the user's tier;
    // the built-in models only need to be on the device.
    fun canCompare(option: ModelOption): Boolean {
        val plugin = option.plugin
        return if (plugin != null) {
            vm.models.isReady(plugin) &&
                downloadStates[plugin.id] == DownloadState.Ready &&
                (advanced || !plugin.paid)
        } else {
            vm.isBuiltInReady
        }
    }

    // Other ready note models can be run alongside the chosen one on a part.
    val compareOptions = if (range != null) {
        // The chosen model is left out, so a model is never compared with itself.
        notesOptions.filter { it.id != notesModelOption.id && canCompare(it) }
    } else {
        emptyList()
    }
    // May hold ids that are not offered now; `compareChosen` keeps only those present in
    // `compareOptions`.
    var compareSelected by remember { mutableStateOf(remembered.compareNotes.toSet()) }
    val compareChosen = compareOptions.filter { it.id in compareSelected }
    var detectNotes by remember { mutableStateOf(remembered.detectNotes) }
    // Words start unticked whenever words are disabled in the view model; otherwise the remembered
    // flag is used, and with none, words start ticked only if some lyrics plugin is already
    // downloaded.
    var detectWords by remember {
        mutableStateOf(
            vm.isWordsEnabled &&
                (remembered.detectWords ?: lyricsPlugins.any { downloadStates[it.id] == DownloadState.Ready }),
        )
    }
    // Prefer the remembered model, then a downloaded one, then any the tier allows.
    var lyricsModel by remember {
        // Example: a remembered paid model on a free tier is skipped, then the first downloaded
        // model the tier allows is used, and failing that the first model the tier allows; null if
        // none qualifies.
        mutableStateOf(
            (
                lyricsPlugins.firstOrNull { it.id == remembered.lyrics && (advanced || !it.paid) }
                    ?: lyricsPlugins.firstOrNull {
                        downloadStates[it.id] == DownloadState.Ready && (advanced || !it.paid)
                    }
                    ?: lyricsPlugins.firstOrNull { advanced || !it.paid }
                )?.id,
        )
    }
    // Falls back to the first model the tier allows, so a stale or null `lyricsModel` still
    // resolves to a model when one exists.
    val lyricsPlugin = lyricsPlugins.firstOrNull { it.id == lyricsModel }
        ?: lyricsPlugins.firstOrNull { advanced || !it.paid }
    // Seeded from the last choices like the other picks; the remembered code does not have to
    // appear in `LANGUAGES`.
    var language by remember { mutableStateOf(remembered.language) }

    // True when words are unticked; otherwise the resolved lyrics plugin must be downloaded and
    // allowed on the tier.
    val wordsReady = !detectWords ||
        (
            lyricsPlugin != null &&
                downloadStates[lyricsPlugin.id] == DownloadState.Ready &&
                (advanced || !lyricsPlugin.paid)
            )
    val notesReady = if (detectNotes) {
        when (engine) {
            // A plugin engine with no resolved plugin counts as not ready, so Detect stays
            // disabled.
            PitchEngine.Plugin -> notesPlugin?.let { vm.models.isReady(it) && (advanced || !it.paid) } ?: false
            else -> vm.isBuiltInReady
        }
    } else {
        true
    }
    // Detect needs a source, no pending `openTarget`, at least one of notes or words, and both
    // ready flags true.
    val canRun = targetRef != null && vm.openTarget == null && (detectNotes || detectWords) &&
        wordsReady && notesReady

    // Closes whichever dialog is open, the range one or the whole-song one.
    val dismiss = { if (range != null) vm.setRangeDetectOpen(false) else vm.setDetectOpen(false) }

    AppDialog(
        onDismiss = dismiss,
        confirmButton = {
            PrimaryButton(
                onClick = {
                    val source = targetRef
                    if (source != null) {
                        // The picks are saved before the run starts, so the next opening of the
                        // dialog is seeded from them.
                        section.updateLastChoices { choices ->
                            choices.copy(
                                notes = when (engine) {
                                    // If the plugin engine has no resolved plugin, the previous
                                    // note pick is kept.
                                    PitchEngine.Plugin -> notesPlugin?.id ?: choices.notes
                                    PitchEngine.SwiftF0 -> "swiftf0"
                                    PitchEngine.BasicPitch -> "basicpitch"
                                },
                                lyrics = lyricsPlugin?.id ?: choices.lyrics,
                                language = language,
                                detectNotes = detectNotes,
                                detectWords = detectWords,
                                compareNotes = if (range != null) compareSelected.toList() else choices.compareNotes,
                            )
                        }
                        // The dialog closes first and the detection call follows in the same click
                        // handler.
                        dismiss()
                        if (range != null) {
                            // The range call takes no source argument, and it also carries the
                            // note models picked for comparison.
                            vm.detectInRange(
                                if (detectNotes) engine else null,
                                if (detectWords) lyricsPlugin else null,
                                language,
                                if (engine == PitchEngine.Plugin) notesPlugin else null,
                                if (detectNotes) compareChosen.map { engineOf(it) to it.plugin } else emptyList(),
                                vm.lyricsText,
                            )
                        } else {
                            // A null engine or lyrics plugin means that kind of detection is
                            // skipped, matching the unticked box.
                            vm.detect(
                                source,
                                if (detectNotes) engine else null,
                                if (detectWords) lyricsPlugin else null,
                                language,
                                if (engine == PitchEngine.Plugin) notesPlugin else null,
                                vm.lyricsText,
                            )
                        }
                    }
                },
                modifier = Modifier.handCursorIf(canRun),
                enabled = canRun,
            ) { Text("Detect") }
        },
        dismissButton = {
            GhostButton(onClick = dismiss, modifier = Modifier.handCursor()) { Text("Cancel") }
        },
        title = {
            Text(if (range != null) "Detect in this part" else "Detect the notes and words")
        },
        text = {
            Column(Modifier.widthIn(min = 380.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // In range mode the source is fixed, so a single selected row is shown whose click
                // does nothing.
                Text("From", color = C.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                if (range != null) {
                    Choice(
                        icon = Icons.Default.MusicNote,
                        title = vm.trackTitle(range.laneId),
                        detail = vm.formatTime(range.start) + "\u2013" + vm.formatTime(range.end) +
                            ", heard with a second around it",
                        selected = true,
                        p = C,
                        onClick = {},
                    )
                } else {
                    // Song tracks are listed in sorted order, so vocal tracks appear first.
                    tracks.forEach { track ->
                        Choice(
                            icon = Icons.Default.MusicNote,
                            title = track.name,
                            detail = if (track.kind == "vocals") "Track \u00b7 vocal line" else "Track",
                            selected = targetRef == AudioSource.SongTrackRef(track.id),
                            p = C,
                            onClick = { targetRef = AudioSource.SongTrackRef(track.id) },
                        )
                    }
                    // Recordings come after the song tracks, each selected through its own
                    // `VoiceRef`.
                    vm.voiceTracks.forEach { track ->
                        Choice(
                            icon = Icons.Default.Mic,
                            title = track.name,
                            detail = "Your recording",
                            selected = targetRef == AudioSource.VoiceRef(track.id),
                            p = C,
                            onClick = { targetRef = AudioSource.VoiceRef(track.id) },
                        )
                    }
                    // The hint is shown only when there is neither a song track nor a recording to
                    // pick.
                    if (tracks.isEmpty() && vm.voiceTracks.isEmpty()) {
                        Text(
                            "No vocal line yet: add a track with the singing alone, or record one here (Record).",
                            color = C.muted,
                            fontSize = 13.sp,
                        )
                    }
                    // The id handed back by the recording callback becomes the target: "backing"
                    // maps to `AudioSource.Backing`, and any other id to a song track reference.
                    SecondaryButton(
                        onClick = {
                            vm.startRecording { id ->
                                targetRef = if (id == "backing") AudioSource.Backing else AudioSource.SongTrackRef(id)
                            }
                        },
                        modifier = Modifier.handCursorIf(vm.openTarget == null && vm.canRecord),
                        enabled = vm.openTarget == null && vm.canRecord,
                    ) { Text("Record") }
                    // While `openTarget` is set, its text is shown here, and both Record and
                    // Detect stay disabled.
                    vm.openTarget?.let {
                        Text(it, color = C.muted, fontSize = 12.sp)
                    }
                }

                // The whole row toggles the flag, and the checkbox inside it sets the flag
                // directly as well.
                Row(
                    Modifier.padding(top = 8.dp).pressable(onClick = { detectNotes = !detectNotes }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(detectNotes, { detectNotes = it }, Modifier.handCursor())
                    Text("Notes", color = C.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        "  \u2014 leave unticked to keep the notes and put only the words on them",
                        color = C.muted,
                        fontSize = 12.sp,
                    )
                }
                if (detectNotes) {
                    // The dropdown is disabled until the built-in models are on the device, and
                    // the hint below explains why.
                    ModelDropdown(
                        notesOptions,
                        notesModelOption.id,
                        downloadStates,
                        advanced,
                        C,
                        onPick = { notesModel = it },
                        onDownload = vm::downloadModel,
                        onStop = vm::stopModelDownload,
                        onUnlock = { PluginsScreen.open(PluginSection.Notes) },
                        enabled = vm.isBuiltInReady,
                    )
                    if (!vm.isBuiltInReady) {
                        Text("SwiftF0 and Basic Pitch are not on this device yet.", color = C.muted, fontSize = 12.sp)
                    }
                    // Comparison is offered only in range mode and only when another note model is
                    // ready; `compareOptions` is already empty outside range mode.
                    if (range != null && compareOptions.isNotEmpty()) {
                        Text(
                            "Compare with",
                            Modifier.padding(top = 4.dp),
                            color = C.text,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            compareOptions.forEach { option ->
                                val on = option.id in compareSelected
                                // Uses the `on` value from this composition to add or remove the
                                // id, which swaps in a new set and triggers recomposition.
                                val toggle = {
                                    compareSelected = if (on) compareSelected - option.id else compareSelected + option.id
                                }
                                Row(
                                    Modifier.clip(RoundedCornerShape(10.dp)).handCursor().onTap(onClick = toggle)
                                        .padding(end = 10.dp)
                                        .testTag("compare-" + option.id),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Checkbox(on, { toggle() }, Modifier.handCursor())
                                    Text(option.name, color = C.text, fontSize = 13.sp)
                                }
                            }
                        }
                        Text(
                            "Each model\u2019s notes are shown together over the part: edit the best, take single notes from the others.",
                            color = C.muted,
                            fontSize = 12.sp,
                        )
                    }
                }

                // When words are disabled in the view model, the whole words section is hidden and
                // `detectWords` starts false.
                if (vm.isWordsEnabled) {
                    Row(
                        Modifier.padding(top = 8.dp).pressable(onClick = { detectWords = !detectWords }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(detectWords, { detectWords = it }, Modifier.handCursor())
                        Text("Words", color = C.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                    if (detectWords) {
                        ModelDropdown(
                            lyricsOptions,
                            lyricsPlugin?.id,
                            downloadStates,
                            advanced,
                            C,
                            onPick = { lyricsModel = it },
                            onDownload = vm::downloadModel,
                            onStop = vm::stopModelDownload,
                            onUnlock = { PluginsScreen.open(PluginSection.Lyrics) },
                        )
                        OutlinedTextField(
                            value = vm.lyricsText,
                            onValueChange = { vm.setLyricsText(it.take(20000)) },
                            modifier = Modifier.fillMaxWidth().testTag("detect-lyrics"),
                            textStyle = TextStyle(color = C.text, fontSize = 13.sp),
                            label = { Text("Lyrics") },
                            placeholder = { Text("Paste the words of the song") },
                            maxLines = 6,
                            minLines = 3,
                        )
                        // Recomputed only when the lyrics text changes, not on every
                        // playback-driven recomposition.
                        val lines = remember(vm.lyricsText) { lyricLines(vm.lyricsText) }
                        Text(
                            if (lines.isEmpty()) {
                                "With the text, the words are yours and only their timing is heard: no misheard words. Without it the words are recognised."
                            } else {
                                "${lines.sumOf { it.size }} words in ${lines.size} lines; headings like [Chorus] are left out. A part written once and sung again stays as it is heard."
                            },
                            color = C.muted,
                            fontSize = 12.sp,
                        )
                        // The note appears only when an alignment plugin is installed, and
                        // its wording depends on whether that plugin is downloaded.
                        installedPlugins.firstOrNull { it.kind == ModelTask.Alignment }?.let { aligner ->
                            Text(
                                if (downloadStates[aligner.id] == DownloadState.Ready) {
                                    "English words: acoustic syllable alignment is ready (automatic)."
                                } else {
                                    "For English timing, download English lyric alignment in Plugins (95 MB). Whisper still recognises the text."
                                },
                                color = C.muted,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }

                // The language picker is hidden when neither notes nor words are ticked.
                if (detectNotes || detectWords) {
                    LanguageSelect(language, C) { language = it }
                }
                // The Plugins button shows when either the built-in note models are ready or words
                // are enabled.
                if (vm.isBuiltInReady || vm.isWordsEnabled) {
                    GhostButton(onClick = vm::openPlugins, modifier = Modifier.handCursor()) { Text("Plugins") }
                }
                // The footer explains what happens to the results, which differs between the range
                // run and the whole-song run.
                Text(
                    if (range != null) {
                        "What is found is shown first, to look over and change; Apply puts it in this part (Undo brings the old back)."
                    } else {
                        "What is found replaces the song\u2019s notes or syllables; Undo brings them back."
                    },
                    Modifier.padding(top = 4.dp),
                    color = C.muted,
                    fontSize = 12.sp,
                )
            }
        },
    )
}

/**
 * Shows the current language in a field that opens a menu of `LANGUAGES`; picking an entry closes
 * the menu and passes its code to `onPick`, and the open state is local to this widget.
 */
@Composable
private fun LanguageSelect(language: String, p: ThemeColors, onPick: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("Language", color = p.muted, fontSize = 13.sp)
        Box {
            Row(
                Modifier.widthIn(min = 200.dp).panel(p, shape)
                    .then(if (open) Modifier.border(1.dp, p.accent, shape) else Modifier)
                    .handCursor()
                    .onTap(onClick = { open = true })
                    .padding(start = 12.dp, top = 8.dp, end = 6.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A stored code that is not in the list is shown as the raw code.
                val name = LANGUAGES.firstOrNull { it.first == language }?.second ?: language
                Text(
                    name,
                    Modifier.weight(1f, fill = false),
                    color = p.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                Icon(Icons.Default.KeyboardArrowDown, null, Modifier.padding(start = 6.dp), tint = p.muted)
            }
            AppDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // The current code is drawn in the accent colour and a heavier weight so it stands
                // out in the open menu.
                LANGUAGES.forEach { (code, label) ->
                    AppDropdownItem(
                        text = {
                            Text(
                                label,
                                color = if (code == language) p.accent else p.text,
                                fontWeight = if (code == language) FontWeight.SemiBold else FontWeight.Normal,
                            )
                        },
                        onClick = {
                            open = false
                            onPick(code)
                        },
                        modifier = Modifier.handCursor(),
                    )
                }
            }
        }
    }
}

// A source row: radio, optional icon and a two-line label. A disabled row still opens
// onLocked when it is given.
@Composable
private fun Choice(
    icon: ImageVector?,
    title: String,
    detail: String,
    selected: Boolean,
    p: ThemeColors,
    enabled: Boolean = true,
    accent: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    onLocked: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    Row(
        Modifier.fillMaxWidth()
            .then(if (selected) Modifier.selectedPanel(p, shape) else Modifier.panel(p, shape))
            .then(
                if (enabled) {
                    Modifier.handCursor().onTap(onClick = onClick)
                } else if (onLocked != null) {
                    // A disabled row with `onLocked` still shows the hand cursor and routes its
                    // tap there instead of `onClick`.
                    Modifier.handCursor().onTap(onClick = onLocked)
                } else {
                    Modifier
                },
            )
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The radio gets the same `onClick` as the row, and its own `enabled` flag follows the
        // row's.
        RadioButton(selected, onClick, Modifier.handCursorIf(enabled), enabled)
        if (icon != null) {
            Icon(
                icon,
                null,
                Modifier.size(20.dp),
                tint = if (enabled) {
                    // When enabled, the icon is accent-coloured if the row is selected or has
                    // `accent` set, and plain text-coloured otherwise; disabled rows are muted.
                    if (!selected && !accent) p.text else p.accent
                } else {
                    p.muted
                },
            )
        }
        // Less start padding is used when there is no icon, and `weight(1f)` gives the labels the
        // remaining width so `trailing` stays at the end.
        Column(Modifier.padding(start = if (icon != null) 10.dp else 4.dp).weight(1f)) {
            Text(
                title,
                color = if (enabled) p.text else p.muted,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(detail, color = p.muted, fontSize = 12.sp, lineHeight = 16.sp)
        }
        trailing?.invoke()
    }
}
