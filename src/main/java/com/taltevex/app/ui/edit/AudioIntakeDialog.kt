/*
 * Shows the dialog that takes one audio file into the song, either as one track or after
 * separating it into voice and music. The dialog moves through three phases, chosen from the take
 * and the view model on each recomposition: plain add, split setup or split progress, and picking
 * from the split parts. The dialog's buttons call back into EditorViewModel to start, stop or
 * finish the intake. PartRow draws each part with its preview toggle and title, and locks the
 * title and pick for parts whose role is already fixed.
 */
package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.ui.AppDialog
import com.taltevex.app.ui.LocalHittaColors
import com.taltevex.app.ui.SeparationModelPicker
import com.taltevex.app.ui.handCursor
import com.taltevex.app.ui.rememberModelSaver
import com.taltevex.app.ui.rememberSeparationModelChoice
import com.taltevex.app.ui.rememberSeparationModelState
import com.taltevex.app.ui.controls.AppCheckbox
import com.taltevex.app.ui.controls.AppIconButton
import com.taltevex.app.ui.controls.PrimaryButton
import com.taltevex.app.ui.controls.QuietButton
import com.taltevex.app.ui.controls.SecondaryButton
import com.taltevex.app.ui.sing.SwitchRow

/** Adds an audio file to the song, either as it is or split into voice and music first. */
@Composable
fun AudioIntakeDialog(vm: EditorViewModel, take: TrackEditor) {
    val colors = LocalHittaColors.current
    // The value is discarded; reading it only subscribes the dialog, so each change of the preview
    // state recomposes it.
    vm.previewState.collectAsState().value
    val splitterEnabled = vm.splitterEnabled
    val modelState = rememberSeparationModelState(vm.separationModels, splitterEnabled)
    val modelChoice = rememberSeparationModelChoice(modelState, vm.separationModels, splitterEnabled)
    val saveModel = rememberModelSaver()
    val progress = take.splitProgress
    // Keeps the preview moving, frame by frame, while a part plays.
    LaunchedEffect(take.playingPart) {
        while (take.playingPart != null) {
            withFrameMillis { vm.advancePreview() }
        }
    }
    val room = vm.freeTrackSlots
    // Zero parts always fit; with room 2, three parts do not fit and the add button is disabled.
    val fits = take.trackCount <= room
    // Reset for each new take, so a split asked for one file does not carry over to the next.
    var splitAsked by remember(take) { mutableStateOf(false) }
    // Since && binds tighter than ||, canSplit only gates a user request or a split of an existing
    // track; a take that is already split or splitting always counts as splitting.
    val splitting = take.isSplit || progress != null ||
        vm.canSplit && (splitAsked || take.sourceTrack != null)
    // Idle means no split is running and no other job is active; most actions wait for it.
    val idle = progress == null && vm.activeJob == null

    AppDialog(
        { if (idle) vm.dismissIntake() },
        {
            if (splitting && !take.isSplit) {
                // A model must be ready as well as the dialog being idle; with no selected model
                // the click does nothing.
                val enabled = idle && modelChoice.ready
                PrimaryButton(
                    {
                        modelChoice.selected?.let {
                            // The model choice is saved before the split starts, so it is
                            // remembered even if the split is stopped later.
                            saveModel(modelState)
                            vm.splitIntake(it)
                        }
                    },
                    Modifier.handCursor(enabled).testTag("intake-split-button"),
                    enabled,
                ) {
                    Text("Split")
                }
            } else {
                // The add button also allows zero ticked tracks when the take replaces the
                // backing, since the backing change still has an effect.
                val enabled = idle && fits && (take.trackCount > 0 || take.replacesBacking)
                PrimaryButton(
                    AddIntakeReference(vm),
                    Modifier.handCursor(enabled).testTag("intake-add"),
                    enabled,
                ) {
                    Text(if (splitting) "Add" else "Add as it is")
                }
            }
        },
        {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Close depends only on the active job, unlike the dialog dismissal, which also
                // waits for split progress.
                val closeEnabled = vm.activeJob == null
                QuietButton(CloseIntakeReference(vm), Modifier.handCursor(closeEnabled), closeEnabled) {
                    Text("Close")
                }
                // This button is shown only when the split came from splitAsked: there is no
                // source track, no split has run and none is in progress. Clearing the flag
                // returns the dialog to the plain add.
                if (splitting && take.sourceTrack == null && !take.isSplit && progress == null) {
                    QuietButton({ splitAsked = false }, Modifier.handCursor()) {
                        Text("Don't split")
                    }
                }
                // Offered only before a split is chosen, and only when the view model can split.
                if (!splitting && vm.canSplit) {
                    SecondaryButton(
                        { splitAsked = true },
                        Modifier.handCursor(idle).testTag("intake-to-split"),
                        idle,
                    ) {
                        Text("Split first")
                    }
                }
            }
        },
        {
            // Splitting an existing track names that track; otherwise the title follows the phase.
            Text(
                if (take.sourceTrack != null) {
                    "Split \u201c${take.sourceTitle}\u201d"
                } else if (splitting) {
                    "Split into voice and music"
                } else {
                    "Add audio"
                },
            )
        },
        {
            Column(
                Modifier.widthIn(460.dp, 560.dp).testTag(if (splitting) "intake-split" else "intake-file"),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(take.origin.name, color = colors.muted, fontSize = 12.sp)
                if (!splitting) {
                    // Before any split, parts are shown without checkboxes, so the file is added
                    // whole.
                    take.parts.forEach { part ->
                        PartRow(vm, take, part, tick = false)
                    }
                    Text(
                        if (vm.canSplit) {
                            "Add it to the song as one track, or split it into the voice and the music first and choose what to add."
                        } else {
                            "It is added to the song as one track."
                        },
                        fontSize = 13.sp,
                    )
                } else if (!take.isSplit) {
                    // No progress means the split has not started, so the model picker is shown;
                    // otherwise the running split is shown.
                    if (progress == null) {
                        Text(
                            "Separated on this computer. When it is done you listen to the voice and the music, and add what you want.",
                            fontSize = 13.sp,
                        )
                        SeparationModelPicker(
                            modelState,
                            vm.separationModels,
                            splitterEnabled,
                            DownloadModelReference(vm),
                            StopModelDownloadReference(vm),
                        )
                    } else {
                        Text(
                            "Separating the voice from the music\u2026 ${(progress * 100).toInt()}%",
                            fontSize = 13.sp,
                        )
                        // The indicator reads progress through a lambda, so it follows the value
                        // from this recomposition.
                        LinearProgressIndicator({ progress }, Modifier.fillMaxWidth())
                        QuietButton(StopIntakeSplitReference(vm), Modifier.handCursor()) {
                            Text("Stop")
                        }
                    }
                } else {
                    take.parts.forEach { part ->
                        PartRow(vm, take, part)
                    }
                    // The backing switch appears only when the take allows it, and it writes
                    // straight to the take.
                    if (take.canBecomeBacking) {
                        SwitchRow(
                            "The music becomes the backing (the backing as it is stays, as the track above)",
                            take.musicAsBacking,
                            colors,
                        ) {
                            take.musicAsBacking = it
                        }
                    }
                    take.splitterName?.let {
                        Text("Split with $it.", color = colors.muted, fontSize = 12.sp)
                    }
                }
                // The track count is hidden only while the split is being set up or is running,
                // when there are no parts to pick yet.
                if (!(splitting && !take.isSplit)) {
                    Text(
                        if (fits) {
                            "Adds ${take.trackCount} track${if (take.trackCount == 1) "" else "s"}; the song has room for $room more."
                        } else {
                            "Adds ${take.trackCount} tracks, but the song has room for $room more (it holds 5 with the backing): untick some."
                        },
                        color = if (fits) colors.muted else colors.error,
                        fontSize = 12.sp,
                    )
                }
            }
        },
    )
}

/** One part of the intake: Listen, its name and note, its title and, when [tick] is set, the pick. */
@Composable
private fun PartRow(vm: EditorViewModel, take: TrackEditor, part: IntakePart, tick: Boolean = true) {
    val colors = LocalHittaColors.current
    // Original and Music parts get a note when their role is fixed. With a source track, the
    // original either stays as a track beside a new backing or is already in the song. When the
    // take replaces the backing, the music becomes the backing.
    val note = if (part.kind == TrackSource.Original && take.sourceTrack != null) {
        if (take.replacesBacking) "kept as a track" else "in the song already"
    } else if (part.kind == TrackSource.Music && take.replacesBacking) {
        "becomes the backing"
    } else {
        null
    }
    // Only parts with no note can be unticked.
    val free = note == null
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and label follow the take's playing part, and the button toggles the preview
        // through the view model.
        val isPlaying = take.playingPart == part.kind
        AppIconButton({ vm.togglePreview(part.kind) }, Modifier.handCursor()) {
            Icon(
                if (isPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                if (isPlaying) "Stop" else "Listen",
                tint = colors.accent,
            )
        }
        Column(Modifier.width(76.dp)) {
            Text(part.kind.label, color = colors.strong, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            note?.let {
                Text(it, color = colors.muted, fontSize = 11.sp, lineHeight = 13.sp)
            }
        }
        // The original keeps an editable title when it stays as a track beside the new backing,
        // even though it cannot be unticked.
        val titleEditable = free || (part.kind == TrackSource.Original && take.replacesBacking)
        TextField(
            value = part.title,
            onValueChange = { part.title = it.take(120) },
            modifier = Modifier.weight(1f),
            enabled = titleEditable && take.splitProgress == null,
            textStyle = TextStyle(fontSize = 14.sp),
            singleLine = true,
        )
        if (tick) {
            AppCheckbox(
                if (free) part.included else true,
                { part.included = it },
                enabled = free && take.splitProgress == null,
            )
        }
    }
}
