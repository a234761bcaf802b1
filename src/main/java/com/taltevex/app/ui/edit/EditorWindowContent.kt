package com.taltevex.app.ui.edit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.taltevex.app.music.formatTime
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.Slot
import com.taltevex.app.ui.SongExport

/**
 * One editor tab: the toolbar (close, play, undo and redo, the clipboard, lyrics, history, save,
 * own window), the "three editors" notice, the roll, the status line, and the save prompt when
 * the tab is being closed with unsaved edits.
 */
@Composable
fun EditorWindowContent(state: EditorScreenState, tabs: EditorTabs, onClose: () -> Unit = { tabs.closeOrConfirm(state) }) {
    val model = state.viewModel
    val colors = LocalTaltevexColors.current
    DisposableEffect(model) { ViewModelDisposeHandle(model) }
    Column(Modifier.fillMaxSize().background(colors.background)) {
        Row(Modifier.fillMaxWidth().background(colors.panel).padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClose, Modifier.testTag("editor-close")) { Text("Close") }
            Text(model.project?.title ?: "", color = colors.text, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
            TextButton(model::togglePlay, Modifier.testTag("editor-play")) { Text(if (model.playing) "Pause" else "Play") }
            Text("${formatTime(model.position)} / ${formatTime(model.durationSec)}", color = colors.textDim)
            Spacer(Modifier.width(8.dp))
            TextButton(UndoAction(model), enabled = model.sheet.canUndo) { Text("Undo") }
            TextButton(RedoAction(model), enabled = model.sheet.canRedo) { Text("Redo") }
            TextButton(CutSelectedAction(model), enabled = model.selectedIds.isNotEmpty()) { Text("Cut") }
            TextButton(CopySelectedAction(model), enabled = model.selectedIds.isNotEmpty()) { Text("Copy") }
            TextButton({ model.paste() }, enabled = model.hasClipboard()) { Text("Paste") }
            TextButton(DeleteSelectedAction(model), enabled = model.selectedIds.isNotEmpty()) { Text("Delete") }
            TextButton({ model.lyricsOpen = true }, enabled = model.selectedIds.isNotEmpty()) { Text("Lyrics…") }
            Box {
                var menuOpen by remember { mutableStateOf(false) }
                TextButton({ menuOpen = true }, Modifier.testTag("editor-more")) { Text("More") }
                RollMenu(model, menuOpen) { menuOpen = false }
            }
            TextButton({ model.historyOpen = true }, Modifier.testTag("editor-history")) { Text("History") }
            TextButton({ model.save() }, Modifier.testTag("editor-save"), enabled = model.isIdle() && model.isModified()) { Text(if (model.saving) "Saving…" else "Save") }
            if (!state.isDetached) TextButton({ tabs.detachTab(state) }, Modifier.testTag("editor-detach")) { Text("Own window") }
        }
        if (!model.loading) EditTabsPanel(model)
        if (!model.loading) TrackStrip(model)
        if (tabs.isAddingTab) {
            Row(Modifier.fillMaxWidth().background(colors.sunken).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Row(Modifier.weight(1f)) { Slot(EditorWindowComposables.tooManyEditorsLabel) }
                TextButton({ tabs.isAddingTab = false }) { Slot(EditorWindowComposables.doneLabel) }
            }
        }
        if (!model.loading) Row(Modifier.padding(horizontal = 8.dp)) { EditorWorkspaces(model) }
        if (model.loading) {
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Center, verticalAlignment = Alignment.CenterVertically) { CircularProgressIndicator() }
        } else {
            EditorRoll(model, Modifier.fillMaxWidth().weight(1f))
        }
        val line = model.errorMessage ?: model.status
        if (line != null) {
            Text(line, color = if (model.errorMessage != null) colors.error else colors.textDim, modifier = Modifier.padding(8.dp).testTag("editor-status"))
        }
    }
    if (model.historyOpen) HistoryDialog(model) { model.historyOpen = false }
    if (model.lyricsOpen) LyricsDialog(model) { model.lyricsOpen = false }
    if (model.downloadOpen) DownloadDialog(model) { model.downloadOpen = false }
    if (model.detectOpen) DetectDialog(model)
    model.currentTrackEditor?.let { AudioIntakeDialog(model, it) }
    if (model.rangeDetectOpen) DetectDialog(model, model.detectRange)
    model.rangeResult?.let { RangeResultDialog(model, it) }
    ImportDialogs(model)
    val pending = tabs.pendingActionDebug
    if (pending != null && pending.item === state) SavePrompt(state, tabs)
}

/** Asks whether to save before the tab closes: Save, Don't save, Cancel. */
@Composable
private fun SavePrompt(state: EditorScreenState, tabs: EditorTabs) {
    AlertDialog(
        onDismissRequest = CancelCloseAction(tabs),
        title = { Text("Save the changes to “${state.viewModel.project?.title.orEmpty()}”?") },
        text = { Text("Your edits are lost if you don't save them.") },
        confirmButton = {
            Row {
                TextButton(CancelCloseAction(tabs)) { Slot(EditorWindowComposables.cancelLabel) }
                TextButton({ tabs.resolvePendingAction(false) }, Modifier.testTag("prompt-discard")) { Text("Don't save") }
                TextButton({ tabs.resolvePendingAction(true) }, Modifier.testTag("prompt-save")) { Text("Save") }
            }
        },
    )
}

/** Lyrics for the selected notes, one syllable per note ("Ly-rics for the se-lect-ed notes"). */
@Composable
private fun LyricsDialog(model: EditorViewModel, onClose: () -> Unit) {
    var text by remember { mutableStateOf("") }
    var tooMany by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Slot(EditorRollComposables.lyricsDialogTitle) },
        text = {
            Column {
                OutlinedTextField(text, { text = it; tooMany = false }, Modifier.fillMaxWidth().testTag("lyrics-text"), minLines = 3)
                if (tooMany) Text("There are more syllables than selected notes.", color = LocalTaltevexColors.current.error)
            }
        },
        confirmButton = {
            Row {
                TextButton(onClose) { Slot(EditorRollComposables.cancelLabel) }
                TextButton({ model.clearAll(); onClose() }) { Slot(EditorRollComposables.clearTextLabel) }
                TextButton({ if (model.hasLabel(text)) onClose() else tooMany = true }) { Slot(EditorRollComposables.putOnNotesLabel) }
            }
        },
    )
}

/** Apply or cancel what an import read: UltraStar notes, a MIDI part, SRT lyrics. */
@Composable
private fun ImportDialogs(model: EditorViewModel) {
    model.ultraStarImport?.let { (name, song) ->
        AlertDialog(
            onDismissRequest = { model.ultraStarImport = null },
            title = { Text("Import from UltraStar") },
            text = { Text("${song.notes.size} notes from “$name” replace the notes of ${model.parts.first { it.id == model.activeWorkspaceId }.name}.") },
            confirmButton = {
                Row {
                    TextButton({ model.ultraStarImport = null }) { Text("Cancel") }
                    TextButton(UltraStarImportAction(model), Modifier.testTag("import-apply")) { Text("Import") }
                }
            },
        )
    }
    model.midiImport?.let { import ->
        AlertDialog(
            onDismissRequest = { model.midiImport = null },
            title = { Text("Import MIDI: ${import.fileName}") },
            text = {
                Column {
                    if (import.parts.isEmpty()) Text("This file has no notes.")
                    import.parts.forEach { part ->
                        TextButton({ model.applyMidiPart(part) }, Modifier.testTag("midi-part")) { Text("${part.name} · ${part.notes.size} notes") }
                    }
                }
            },
            confirmButton = { TextButton({ model.midiImport = null }) { Text("Cancel") } },
        )
    }
    model.srtImport?.let { import ->
        AlertDialog(
            onDismissRequest = { model.srtImport = null },
            title = { Text("Import lyrics from SRT") },
            text = { Text("${import.fit.matchedCues} of ${import.fit.totalCues} lines of “${import.fileName}” fit ${import.fit.matchedNotes} notes.") },
            confirmButton = {
                Row {
                    TextButton({ model.srtImport = null }) { Text("Cancel") }
                    TextButton(SrtImportAction(model), Modifier.testTag("import-apply")) { Text("Put on the notes") }
                }
            },
        )
    }
}

/** Tempo (find, apply, steady tempo), Grid (snap, division, bar length, bar start) and More (export). */
@Composable
private fun EditTabsPanel(model: EditorViewModel) {
    val colors = LocalTaltevexColors.current
    Row(Modifier.fillMaxWidth().background(colors.sunken).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        EditTab.entries.forEach { tab ->
            FilterChip(model.editTab == tab, { model.editTab = tab }, { Text(tab.name) }, Modifier.padding(end = 4.dp).testTag("edit-tab-${tab.name}"))
        }
        Spacer(Modifier.width(12.dp))
        when (model.editTab) {
            EditTab.Tempo -> {
                val beats = model.project?.beats
                Text("${formatBpm(model.bpm)} BPM" + if (beats != null) " · follows the beats" else "", color = colors.text, modifier = Modifier.testTag("tempo-value"))
                TextButton(model::detectTempo, enabled = !model.detectingTempo && model.project?.notesOnly == false) { Text(if (model.detectingTempo) "Finding the tempo…" else "Find the tempo") }
                model.tempoEstimate?.let { found ->
                    Text("Found ${formatBpm(found.bpm)} BPM", color = colors.textDim)
                    TextButton(ApplyTempoAction(model), Modifier.testTag("tempo-apply")) { Text("Apply") }
                }
                TextButton(SteadyTempoAction(model), enabled = beats != null) { Text("Steady tempo") }
            }
            EditTab.Grid -> {
                FilterChip(model.snapOn, model::toggleGrid, { Text("Snap to grid") })
                Spacer(Modifier.width(8.dp))
                listOf(1, 2, 4, 8).forEach { division ->
                    FilterChip(model.gridDivision == division, { model.gridDivision = division }, { Text("1/$division beat") }, Modifier.padding(end = 4.dp).testTag("grid-$division"))
                }
                val perBar = model.project?.beatsPerBar ?: 4
                TextButton({ model.setBeatsPerBar(perBar - 1) }) { Text("−") }
                Text("$perBar beats a bar", color = colors.text)
                TextButton({ model.setBeatsPerBar(perBar + 1) }) { Text("+") }
                TextButton(StartBarAction(model)) { Text("Start bar here") }
            }
            EditTab.More -> {
                val export = ExportAction(model)
                SongExport.entries.forEach { format -> TextButton({ export(format) }) { Text(format.title) } }
                TextButton(OpenDetectAction(model), Modifier.testTag("editor-detect"), enabled = !model.detecting) { Text("Detect the notes and words…") }
                TextButton({ model.downloadOpen = true }, Modifier.testTag("editor-download")) { Text("Download tracks…") }
            }
        }
    }
}

/** The project's audio tracks, each switched on or off for playback, and adding one. */
@Composable
private fun TrackStrip(model: EditorViewModel) {
    val colors = LocalTaltevexColors.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("Tracks", color = colors.textDim, modifier = Modifier.padding(end = 8.dp))
        model.tracks.forEach { track ->
            val on = model.trackMixes()[track.id]?.on ?: false
            FilterChip(on, { model.setTrackEnabled(track, !on) }, { Text(track.name, maxLines = 1) }, Modifier.padding(end = 4.dp).testTag("track-chip"))
            TextButton({ model.splitTrack(track.id) }, Modifier.testTag("track-split"), enabled = model.pendingLabel == null) { Text("Split…") }
        }
        if (model.hasBacking) {
            TextButton({ model.splitTrack("backing") }, Modifier.testTag("backing-split"), enabled = model.pendingLabel == null) { Text("Split the backing…") }
        }
        TextButton(model::openIntakeFromFile, Modifier.testTag("intake-open"), enabled = model.pendingLabel == null) { Text("Add or split audio…") }
        TextButton({ model.addTrackFromFile() }, Modifier.testTag("track-add"), enabled = model.pendingLabel == null) { Text("Add audio track…") }
        model.pendingLabel?.let { Text(it, color = colors.textDim) }
    }
}
