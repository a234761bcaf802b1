/*
 * Compose dialogs for choosing what to publish from a project, and for offering an editable draft
 * of a published one. ProjectPublishDialog loads the project's tracks, voice recordings and vocal
 * parts in a LaunchedEffect keyed on the project id. It shows a loading or error dialog until the
 * track list exists, then hands that list to PublishDialog. PublishDialog keeps the checked track
 * ids and vocal-part ids in remembered state, works out from them whether publishing is allowed,
 * and passes a PublishSelection to its callback. PublishHeading, PublishChecklist and
 * PublishDestination hold no state of their own; the checklist reports each toggle back as a new
 * id set, which the dialog stores.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.AppContainer
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.model.normalizeWorkspaces
import com.taltevex.app.ui.controls.Button
import com.taltevex.app.ui.controls.Checkbox
import com.taltevex.app.ui.controls.RadioButton
import com.taltevex.app.ui.controls.TextButton
import kotlinx.coroutines.CancellationException

/**
 * Publish selection dialog: a file can be published for singing, cloud publishing shows as coming
 * soon, artwork and video are always included, at least one audio track is required and voice
 * recordings are optional. When vocal parts are offered, at least one of them must be chosen.
 */
@Composable
fun PublishDialog(
    title: String,
    tracks: List<PublishTrack>,
    onPublish: (PublishSelection) -> Unit,
    onDismiss: () -> Unit,
    workspaces: List<NoteWorkspace> = emptyList(),
) {
    val colors = TaltevexColors.current
    // The starting choice is the ids of tracks whose selected flag is set. Because remember is
    // keyed on tracks, a list that is not equal to the previous one resets the choice to those
    // defaults and drops the user's edits.
    var chosen by remember(tracks) { mutableStateOf(tracks.filter { it.selected }.map { it.id }.toSet()) }
    // Every vocal part starts checked. As with tracks, a changed workspaces list resets this set.
    var chosenWorkspaces by remember(workspaces) { mutableStateOf(workspaces.map { it.id }.toSet()) }
    // Only checked ids that belong to an audio track count. For example, with an audio backing and
    // one voice recording, checking only the recording makes this false, which disables Publish
    // and turns the hint below into an error.
    val audioSelected = tracks.any { it.audio && it.id in chosen }
    // When no vocal parts are offered this check passes, so only the audio rule applies.
    val workspacesValid = workspaces.isEmpty() || chosenWorkspaces.isNotEmpty()
    val valid = audioSelected && workspacesValid
    // The Publish button is enabled and shows a hand cursor only while both rules hold. On click
    // it sends the current track and vocal-part sets as they stand at that moment.
    TaltevexDialog(
        onDismiss = onDismiss,
        confirmButton = {
            Button(
                onClick = { onPublish(PublishSelection(chosen, chosenWorkspaces)) },
                modifier = Modifier.handCursorWhen(valid),
                enabled = valid,
            ) {
                Text("Publish")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.handCursor(),
            ) {
                Text("Cancel")
            }
        },
        title = { Text("Publish") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().testTag("publish-content"),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    text = title,
                    color = colors.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The file destination is always drawn as selected and enabled. The cloud row
                    // is neither, so the user has nothing to pick here.
                    PublishDestination(
                        ".taltevex project",
                        "A file for singing.",
                        true,
                        true,
                    )
                    PublishDestination(
                        "Cloud \u00b7 Coming soon",
                        "Publish online when cloud sharing becomes available.",
                        false,
                        false,
                    )
                }
                // The vocal-part section and its rule appear only when there are parts to choose
                // from.
                if (workspaces.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        PublishHeading("Vocal parts to include", chosenWorkspaces.size, workspaces.size)
                        Text("Each vocal part includes its notes and lyrics.", color = colors.mutedText, fontSize = 12.sp, lineHeight = 18.sp)
                        // Vocal parts are turned into PublishTrack rows so the same checklist can
                        // draw them. The detail line gives the note count: 1 gives "1 note", while
                        // 0 or 3 give "0 notes" and "3 notes".
                        PublishChecklist(
                            workspaces.map { PublishTrack(it.id, it.name, detail = "${it.notes.size} ${if (it.notes.size == 1) "note" else "notes"}") },
                            chosenWorkspaces,
                            "workspace",
                        ) { chosenWorkspaces = it }
                        // This error shows only when parts are offered and all of them have been
                        // unchecked.
                        if (!workspacesValid) Text("Select at least one vocal part to publish.", color = colors.error, fontSize = 12.sp, lineHeight = 18.sp)
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    PublishHeading("Tracks to include", chosen.size, tracks.size)
                    Text("Artwork and video are included.", color = colors.mutedText, fontSize = 12.sp, lineHeight = 18.sp)
                    PublishChecklist(tracks, chosen, "track") { chosen = it }
                    // The same text slot switches between a muted hint and an error line,
                    // depending on the audio rule.
                    Text(
                        if (audioSelected) "Include at least one audio track. Voice recordings are optional." else "Select at least one audio track to publish.",
                        color = if (audioSelected) colors.mutedText else colors.error,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                    )
                }
                Text("Your editable draft stays in Local.", color = colors.mutedText, fontSize = 12.sp)
            }
        },
    )
}

/**
 * The title takes the spare width, so the "selected / total" counter, such as "2 / 4", sits at the
 * right-hand end.
 */
@Composable
private fun PublishHeading(title: String, selected: Int, total: Int) {
    val colors = TaltevexColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, modifier = Modifier.weight(1f), color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("$selected / $total", color = colors.mutedText, fontSize = 12.sp)
    }
}

/**
 * Draws one row per option inside a rounded panel, with a divider between rows but none before the
 * first. Toggling a row builds a new set by adding or removing that id and hands it to onChange.
 * The caller must store that set, or the row will snap back on the next recomposition.
 */
@Composable
private fun PublishChecklist(
    options: List<PublishTrack>,
    chosen: Set<String>,
    tag: String,
    onChange: (Set<String>) -> Unit,
) {
    val colors = TaltevexColors.current
    Column(
        modifier = Modifier.fillMaxWidth().panel(colors, RoundedCornerShape(12.dp)),
    ) {
        options.forEachIndexed { index, track ->
            if (index > 0) HorizontalDivider(color = colors.border)
            // The whole row is the toggleable Checkbox target. This gives one tap area and one
            // accessibility node per option.
            val checked = track.id in chosen
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .handCursor()
                    .toggleable(
                        value = checked,
                        role = Role.Checkbox,
                        onValueChange = { isChecked -> onChange(if (isChecked) chosen + track.id else chosen - track.id) },
                    )
                    .padding(horizontal = 14.dp, vertical = 10.dp)
                    .heightIn(min = 28.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange is null, so the box only shows state and the row handles taps.
                // Its test tag joins the tag and the id, for example "publish-track-backing".
                Checkbox(
                    checked = track.id in chosen,
                    onCheckedChange = null,
                    modifier = Modifier.size(24.dp).testTag("publish-$tag-${track.id}"),
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        track.name,
                        color = colors.text,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // tracks without audio and without their own detail are voice recordings
                    (track.detail ?: if (!track.audio) "Voice recording" else null)?.let {
                        Text(it, color = colors.mutedText, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

/**
 * Draws a fixed destination card. A selected card gets an accent background at 8% alpha and an
 * accent border at 45% alpha; otherwise it uses the surface and border colours.
 */
@Composable
private fun PublishDestination(title: String, detail: String, selected: Boolean, enabled: Boolean) {
    val colors = TaltevexColors.current
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) colors.accent.copy(alpha = 0.08f) else colors.surface)
            .border(1.dp, if (selected) colors.accent.copy(alpha = 0.45f) else colors.border, shape)
            .handCursorWhen(enabled)
            .selectable(selected, enabled, Role.RadioButton) {}
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The test tag depends on selected, not on the title, so the one selected card is tagged
        // as the file control.
        RadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier.size(24.dp).testTag(if (selected) "publish-file-control" else "publish-cloud-control"),
            enabled = enabled,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(
                title,
                color = if (enabled) colors.text else colors.mutedText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp,
            )
            Text(detail, color = colors.mutedText, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}

/**
 * Loads a project's publishable tracks and vocal parts, then shows [PublishDialog]. The backing
 * comes first, then the project's tracks, then its voice recordings. Without [onPublish] the
 * selection is published directly.
 */
@Composable
fun ProjectPublishDialog(
    app: AppContainer,
    id: String,
    title: String,
    onDismiss: () -> Unit,
    onPublish: ((PublishSelection) -> Unit)? = null,
    workspaceOptions: List<NoteWorkspace>? = null,
) {
    // All three states are keyed on id, so switching projects clears the old results and shows
    // loading again.
    var options by remember(id) { mutableStateOf<List<PublishTrack>?>(null) }
    var loadedWorkspaces by remember(id) { mutableStateOf<List<NoteWorkspace>>(emptyList()) }
    var loadingError by remember(id) { mutableStateOf<String?>(null) }
    // Restarts when the id changes; the previous load is cancelled.
    LaunchedEffect(id) {
        try {
            val localProjects = app.songRepository.localProjects
            // A missing project raises an exception through error(). The catch below turns it into
            // the dialog's message.
            val project = localProjects.project(id) ?: error("This project is no longer available.")
            loadedWorkspaces = normalizeWorkspaces(project.workspaces, project.notes)
            // The backing always comes first, with the fixed id "backing" and the name "Backing"
            // when the project has none. Project tracks and voice recordings follow in that order,
            // and the recordings are built with both boolean flags false.
            options =
                listOf(PublishTrack("backing", project.backingName ?: "Backing"))
                    .plus(project.tracks.map { PublishTrack(it.id, it.name) })
                    .plus(localProjects.listVoices(id).map { PublishTrack(it.id, it.name, false, false) })
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A failed load leaves options null, so the dialog stays in its loading form and shows
            // this message with only Cancel.
            loadingError = error.message ?: "Could not load tracks."
        }
    }
    // Copied into a local value so the null check can smart-cast it.
    val loaded = options
    if (loaded == null) {
        TaltevexDialog(
            onDismiss = onDismiss,
            confirmButton = {
                TextButton(onClick = onDismiss) {
                    Text("Cancel")
                }
            },
            title = { Text("Publish") },
            text = { Text(loadingError ?: "Loading tracks\u2026") },
        )
    } else {
        // onDismiss runs first, then either the caller's onPublish or publishProject with this
        // project's id, title and both id sets.
        val confirm = { selection: PublishSelection ->
            // close the dialog before handing the selection on
            onDismiss()
            if (onPublish != null) {
                onPublish(selection)
            } else {
                publishProject(app, id, title, selection.tracks, selection.workspaces)
            }
        }
        // A non-null workspaceOptions replaces the loaded parts, even when it is empty. An empty
        // list hides the vocal-part section and its rule.
        PublishDialog(
            title = title,
            tracks = loaded,
            onPublish = confirm,
            onDismiss = onDismiss,
            workspaces = workspaceOptions ?: loadedWorkspaces,
        )
    }
}

/**
 * Asks whether to save a new editable draft of a published project.
 */
@Composable
fun EditableCopyDialog(
    title: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Confirm calls onConfirm only and does not dismiss the dialog, so the caller has to close it.
    TaltevexDialog(
        onDismiss = onDismiss,
        confirmButton = {
            Button(
                onClick = onConfirm,
                modifier = Modifier.handCursor(),
            ) {
                Text("Create draft")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.handCursor(),
            ) {
                Text("Cancel")
            }
        },
        title = { Text("Editable copy") },
        text = {
            Text(
                "\u201c$title\u201d is published and cannot be changed. Choose where to save a new draft " +
                    "with its notes, lyrics and tracks. The original project and its shared results stay unchanged.",
            )
        },
    )
}
