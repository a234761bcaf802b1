package com.taltevex.app.ui.sing

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.taltevex.app.AppContainer
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.data.VoicePresence
import com.taltevex.app.model.VoiceTrack
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.PresenceControls
import com.taltevex.app.ui.Slot
import com.taltevex.app.ui.TaltevexDialog
import com.taltevex.app.ui.controls.Checkbox
import com.taltevex.app.ui.invokeComposable
import com.taltevex.app.ui.share.ShareFormat
import com.taltevex.app.ui.unsafeCast
import kotlinx.coroutines.launch

/** The state of the hits gallery's slots, under the names its actions use. */
internal fun MutableState<Set<String>?>.getSelectedHitIds(): Set<String>? = value
internal fun MutableState<Set<String>?>.setSelectedHitIds(ids: Set<String>?) { value = ids }
internal fun selectedHits(state: MutableState<Set<String>?>): Set<String>? = state.value
/** Checks or unchecks a hit; checking one starts the selection. */
internal fun MutableState<Set<String>?>.toggleSelection(singing: Singing) {
    val ids = value ?: emptySet()
    value = if (singing.id in ids) ids - singing.id else ids + singing.id
}
internal fun MutableState<Singing?>.setSelectedSinging(singing: Singing) { value = singing }
internal fun MutableState<Singing?>.setEditingSinging(singing: Singing) { value = singing }
internal fun setText(state: MutableState<String>, text: String?) { state.value = text ?: "" }

/** The width of the hits column until the user drags it. */
private const val HITS_WIDTH = 300f

/**
 * The hits of this song, in a column beside the stage: a tap plays a hit, its menu renames, saves,
 * shares or removes it; Select checks hits to remove several at once. The column's width and
 * whether it is open are kept in the stage layout.
 */
@Composable
internal fun HitsGallery(model: SingViewModel, app: AppContainer, stageLayouts: StageLayoutStore) {
    val layout by stageLayouts.layout.collectAsState()
    if (layout.hitsOpen != true) return
    val colors = LocalTaltevexColors.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    var width by remember { mutableStateOf(layout.hitsWidth ?: HITS_WIDTH) }
    val hitState = remember { mutableStateOf<Set<String>?>(null) }
    val deleteState = remember { mutableStateOf<Singing?>(null) }
    val editState = remember { mutableStateOf<Singing?>(null) }
    // The hit now heard, faded in when it changes.
    val heard = remember { mutableStateOf("") }
    val fade = remember { Animatable(1f) }
    LaunchedEffect(model.singing) {
        GuideFadeAnimation(true, fade, model, heard)(this)
        ResetSingingIdState(model, heard)(this)
    }
    val singings = model.videoTakes.singings
    Row(Modifier.fillMaxHeight()) {
        // The column's left edge: dragging it widens or narrows the column.
        Box(
            Modifier.width(6.dp).fillMaxHeight().background(colors.divider).testTag("hits-edge").draggable(
                rememberDraggableState { delta -> width = (width - delta / density.density).coerceIn(180f, 600f) },
                Orientation.Horizontal,
                onDragStopped = { HitsWidthRef(stageLayouts)(width) },
            ),
        )
        Column(Modifier.width(width.dp).fillMaxHeight().background(colors.panel).padding(8.dp).testTag("hits-gallery")) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Hits", fontWeight = FontWeight.SemiBold, color = colors.text, modifier = Modifier.weight(1f))
                val selected = hitState.value
                if (selected == null) {
                    TextButton(onClick = { hitState.value = emptySet() }, modifier = Modifier.testTag("hits-select")) {
                        Slot(SingingsDialogComposables.INSTANCE.selectButtonLabel)
                    }
                } else {
                    TextButton(onClick = { scope.launch { CollectSingingIds(model, hitState)(this) } }, modifier = Modifier.testTag("hits-select-all")) {
                        Text("All")
                    }
                    TextButton(
                        onClick = { scope.launch { model.deleteSingings(selected); hitState.value = null } },
                        enabled = selected.isNotEmpty(),
                        modifier = Modifier.testTag("hits-remove"),
                    ) { Text("Remove (${selected.size})") }
                    TextButton(onClick = { hitState.value = null }) { Slot(SingingsDialogComposables.INSTANCE.cancelLabel) }
                }
            }
            Text(singings.find { it.id == heard.value }?.name ?: "", color = colors.accent, modifier = Modifier.alpha(fade.value))
            if (singings.isEmpty()) Text("Record a take to keep it here.", color = colors.textDim)
            val covers = remember { LinkedHashMap<String, ByteArray?>() }
            // One copy of the list gives both the count and the items, so a removal between the two
            // can't ask an item past the end.
            val shown = singings.toList()
            LazyVerticalGrid(GridCells.Fixed(1), Modifier.weight(1f).testTag("hits-list")) {
                items(
                    shown.size,
                    itemContent = unsafeCast(
                        SingingGridItemContent(shown, model, covers, model.singing?.id ?: "", hitState, deleteState, editState),
                    ),
                )
            }
            editState.value?.let { take -> VoiceFixes(model, app, take) { editState.value = null } }
            VoiceTracks(model)
        }
    }
    deleteState.value?.let { take ->
        TaltevexDialog(
            onDismissRequest = { deleteState.value = null },
            confirmButton = { TextButton(onClick = { model.deleteSinging(take); deleteState.value = null }, modifier = Modifier.testTag("hit-remove")) { Text("Remove") } },
            dismissButton = { TextButton(onClick = { deleteState.value = null }) { Slot(SingingsDialogComposables.INSTANCE.removeCancelLabel) } },
            title = { Text("Remove ${take.name}?") },
            text = { Slot(SingingsDialogComposables.INSTANCE.removeWarningText) },
        )
    }
}

/** The voice fixes of the hit being edited; heard at once when it is the hit playing. */
@Composable
private fun VoiceFixes(model: SingViewModel, app: AppContainer, take: Singing, onDone: () -> Unit) {
    val colors = LocalTaltevexColors.current
    val presences by app.voicePresence.presences.collectAsState()
    Column(Modifier.fillMaxWidth().padding(top = 8.dp).testTag("voice-fixes")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Voice of ${take.name}", color = colors.text, modifier = Modifier.weight(1f))
            TextButton(onClick = onDone) { Text("Done") }
        }
        PresenceControls(presences[take.id] ?: VoicePresence(), colors, model.cleanupOf(take)) { model.changePresence(take, it) }
    }
}

/** The song's voice tracks: rename, stop sharing, remove. */
@Composable
private fun VoiceTracks(model: SingViewModel) {
    val colors = LocalTaltevexColors.current
    var renamingTrack by remember { mutableStateOf<Pair<VoiceTrack, String>?>(null) }
    renamingTrack?.let { (track, name) ->
        TaltevexDialog(
            onDismissRequest = { renamingTrack = null },
            confirmButton = { TextButton(onClick = { model.renameVoiceTrack(track, name); renamingTrack = null }) { Text("Save") } },
            dismissButton = { TextButton(onClick = { renamingTrack = null }) { Text("Cancel") } },
            title = { Text("Rename the voice track") },
            text = { TextField(name, { renamingTrack = track to it }, singleLine = true) },
        )
    }
    if (model.voiceTracks.isNotEmpty()) Text("Voice tracks", color = colors.textDim, modifier = Modifier.padding(top = 12.dp))
    for (track in model.voiceTracks) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(track.name, color = colors.text, modifier = Modifier.weight(1f).padding(vertical = 6.dp))
            if (track.sharing?.revoked == false) StopSharingButton(model, track)
            TextButton(onClick = { renamingTrack = track to track.name }) { Text("Rename…") }
            TextButton(onClick = { model.deleteVoiceTrack(track) }) { Text("Remove") }
        }
    }
}

/**
 * One hit of the gallery, in the form SingingGridItemContent calls it. [covers] would hold the
 * posters of video hits, which only a camera makes.
 */
@Suppress("UNUSED_PARAMETER")
internal fun SingingRow(
    model: SingViewModel,
    singing: Singing,
    covers: LinkedHashMap<*, *>,
    modifier: Modifier,
    isCurrent: Boolean,
    showChecks: Boolean,
    isChecked: Boolean,
    onSelect: () -> Unit,
    onToggle: () -> Unit,
    onShare: (Any?) -> Unit,
    onExport: () -> Unit,
    onRemove: () -> Unit,
    onEdit: () -> Unit,
    composer: Composer,
    changed: Int,
    changed1: Int,
    defaults: Int,
) = invokeComposable({
    val colors = LocalTaltevexColors.current
    var menu by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<String?>(null) }
    Row(modifier.fillMaxWidth().testTag("hit-row"), verticalAlignment = Alignment.CenterVertically) {
        if (showChecks) Checkbox(isChecked, { onSelect() }, Modifier.testTag("hit-check"))
        Text(
            singing.name + if (isCurrent) " ♪" else "",
            color = if (isCurrent) colors.accent else colors.text,
            modifier = Modifier.weight(1f).clickable(onClick = onToggle).padding(vertical = 6.dp),
        )
        Box {
            IconButton(onClick = { menu = true }, modifier = Modifier.testTag("hit-menu")) {
                Slot(SingingsDialogComposables.INSTANCE.moreIcon)
            }
            DropdownMenu(menu, { menu = false }) {
                DropdownMenuItem(text = { Slot(SingingsDialogComposables.INSTANCE.renameLabel) }, onClick = { menu = false; renaming = singing.name })
                DropdownMenuItem(text = { Slot(SingingsDialogComposables.INSTANCE.selectMenuLabel) }, onClick = { menu = false; onSelect() })
                DropdownMenuItem(text = { Text("Voice fixes…") }, onClick = { menu = false; onEdit() }, modifier = Modifier.testTag("hit-voice"))
                DropdownMenuItem(text = { Slot(SingingsDialogComposables.INSTANCE.audioLabel) }, onClick = { menu = false; onExport() }, modifier = Modifier.testTag("hit-audio"))
                for ((format, label) in listOf(
                    ShareFormat.Shorts to SingingsDialogComposables.INSTANCE.shortsLabel,
                    ShareFormat.Full to SingingsDialogComposables.INSTANCE.fullVideoLabel,
                )) {
                    DropdownMenuItem(
                        text = { Slot(label) },
                        onClick = { menu = false; onShare(format) },
                        modifier = Modifier.testTag("share-${format.name}"),
                    )
                }
                DropdownMenuItem(text = { Text("Remove") }, onClick = { menu = false; onRemove() })
            }
        }
    }
    renaming?.let { name ->
        TaltevexDialog(
            onDismissRequest = { renaming = null },
            confirmButton = { TextButton(onClick = { model.renameSinging(singing, name); renaming = null }) { Slot(SingingsDialogComposables.INSTANCE.saveLabel) } },
            dismissButton = { TextButton(onClick = { renaming = null }) { Slot(SingingsDialogComposables.INSTANCE.renameCancelLabel) } },
            title = { Slot(SingingsDialogComposables.INSTANCE.renameHitTitle) },
            text = { TextField(name, { renaming = it }, singleLine = true, modifier = Modifier.testTag("hit-name")) },
        )
    }
}, composer, 0)
