/*
 * Shows a row of vocal workspace tabs with add and overflow-menu actions, and connects them to an
 * EditorViewModel through a naming dialog and a delete confirmation. WorkspaceTabs only reports
 * requests through callbacks and never changes the workspace list itself. EditorWorkspaces turns
 * each request into local pending state, which opens either WorkspaceNameDialog or a confirmation
 * dialog. The model's rename, add or remove method is called only when the user confirms. Names
 * are capped at 80 characters and trimmed before they are submitted.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.ui.AppDialog
import com.taltevex.app.ui.HintTooltip
import com.taltevex.app.ui.LocalThemeColors
import com.taltevex.app.ui.SpacePlaysAndPauses
import com.taltevex.app.ui.controls.DropdownMenu
import com.taltevex.app.ui.controls.DropdownMenuItem
import com.taltevex.app.ui.controls.IconButton
import com.taltevex.app.ui.controls.TextButton
import com.taltevex.app.ui.interactiveButton
import com.taltevex.app.ui.unsafeCast

/**
 * Menu actions always pass activeId, so rename, duplicate and delete target the selected
 * workspace, not a particular tab.
 */
@Composable
fun WorkspaceTabs(
    parts: List<NoteWorkspace>,
    activeId: String,
    enabled: Boolean,
    canAdd: Boolean,
    onSelect: (String) -> Unit,
    onAdd: () -> Unit,
    onRename: (String) -> Unit,
    onDuplicate: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    val colors = LocalThemeColors.current
    val state = rememberLazyListState()
    // If activeId matches no workspace, indexOfFirst returns -1 and coerceAtLeast turns it into 0,
    // so the scroll goes to the first tab.
    val index = parts.indexOfFirst { it.id == activeId }.coerceAtLeast(0)
    // Keep the active tab in view
    LaunchedEffect(activeId, parts.size) { state.scrollToItem(index) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp).height(38.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HintTooltip("Vocal workspaces: separate notes and lyrics over the same audio") {
            Icon(
                Icons.Filled.RecordVoiceOver,
                contentDescription = "Vocal workspaces",
                modifier = Modifier.padding(horizontal = 4.dp).size(18.dp),
                tint = colors.onSurfaceVariant,
            )
        }
        // Tab strip scrolls; rename / duplicate / delete live in one overflow menu.
        LazyRow(
            modifier = Modifier.weight(1f).testTag("workspace-tabs"),
            state = state,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Keying items by workspace id keeps each tab's composition state with its workspace
            // when entries are removed or reordered.
            items(
                count = parts.size,
                key = { position -> parts[position].id },
                itemContent = unsafeCast(WorkspaceTabItemContent(
                    parts, activeId, enabled, colors, onSelect, canAdd, parts, onRename, onDuplicate, onDelete,
                )),
            )
        }
        HintTooltip("Add a vocal workspace") {
            // Add needs both the strip-wide enabled flag and canAdd, and the same combined
            // condition picks the icon tint.
            IconButton(
                onClick = onAdd,
                modifier = Modifier.size(36.dp).interactiveButton(enabled && canAdd).testTag("workspace-add"),
                enabled = enabled && canAdd,
            ) {
                Icon(
                    Icons.Filled.Add,
                    contentDescription = "Add workspace",
                    modifier = Modifier.size(20.dp),
                    tint = if (enabled && canAdd) colors.onSurface else colors.onSurfaceVariant,
                )
            }
        }
        Box {
            // menuOpen belongs to this Box only; it survives recomposition but is not shared with
            // the tabs.
            var menuOpen by remember { mutableStateOf(false) }
            HintTooltip("Actions for the selected workspace") {
                IconButton(
                    onClick = { menuOpen = true },
                    modifier = Modifier.size(36.dp).interactiveButton(enabled).testTag("workspace-more"),
                    enabled = enabled,
                ) {
                    Icon(
                        Icons.Filled.MoreVert,
                        contentDescription = "Workspace actions",
                        modifier = Modifier.size(20.dp),
                        tint = colors.onSurface,
                    )
                }
            }
            // Expansion also requires enabled, so disabling the strip hides an open menu without
            // clearing menuOpen; enabling it again brings the menu back.
            DropdownMenu(expanded = menuOpen && enabled, onDismissRequest = { menuOpen = false }) {
                // Each action closes the menu before calling back with activeId. canDelete is
                // false when only one workspace exists, so the last workspace cannot be deleted
                // from this menu.
                WorkspaceMenuItems(
                    canAdd = canAdd,
                    canDelete = parts.size > 1,
                    onRename = { menuOpen = false; onRename(activeId) },
                    onDuplicate = { menuOpen = false; onDuplicate(activeId) },
                    onDelete = { menuOpen = false; onDelete(activeId) },
                )
            }
        }
    }
}

/**
 * Rename is always enabled, and Duplicate follows canAdd because it creates a workspace. When
 * canDelete is false, Delete is disabled and its text and icon use onSurfaceVariant instead of the
 * error colour.
 */
@Composable
internal fun WorkspaceMenuItems(
    canAdd: Boolean,
    canDelete: Boolean,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = LocalThemeColors.current
    DropdownMenuItem(
        text = { Text("Rename…") },
        onClick = onRename,
        leadingIcon = { Icon(Icons.Filled.Edit, contentDescription = null) },
    )
    DropdownMenuItem(
        text = { Text("Duplicate") },
        onClick = onDuplicate,
        leadingIcon = { Icon(Icons.Filled.ContentCopy, contentDescription = null) },
        enabled = canAdd,
    )
    DropdownMenuItem(
        text = { Text("Delete", color = if (canDelete) colors.error else colors.onSurfaceVariant) },
        onClick = onDelete,
        leadingIcon = {
            Icon(
                Icons.Filled.Delete,
                contentDescription = null,
                tint = if (canDelete) colors.error else colors.onSurfaceVariant,
            )
        },
        enabled = canDelete,
    )
}

@Composable
fun EditorWorkspaces(model: EditorViewModel) {
    // pending pairs a mode string ("add", "rename" or "duplicate") with its source workspace,
    // which is null for add. While pending is non-null, the name dialog is shown.
    var pending by remember { mutableStateOf<Pair<String, NoteWorkspace?>?>(null) }
    var confirmDelete by remember { mutableStateOf<NoteWorkspace?>(null) }
    WorkspaceTabs(
        parts = model.parts,
        activeId = model.activeWorkspaceId,
        enabled = model.mutationsEnabled,
        canAdd = model.canAddWorkspace,
        onSelect = model::selectWorkspace,
        onAdd = { pending = "add" to null },
        onRename = { id -> model.parts.find { it.id == id }?.let { pending = "rename" to it } },
        onDuplicate = { id -> model.parts.find { it.id == id }?.let { pending = "duplicate" to it } },
        onDelete = { id -> confirmDelete = model.parts.find { it.id == id } },
    )

    pending?.let { (mode, source) ->
        // Fresh dialog state for each mode and target workspace
        key(mode, source?.id) {
            // Any mode other than rename or duplicate falls through to the add title and the add
            // initial name.
            val title = when (mode) {
                "rename" -> "Rename workspace"
                "duplicate" -> "Duplicate workspace"
                else -> "New vocal workspace"
            }
            // The !! is safe only because pending is set for rename and duplicate after a
            // successful lookup. For example, duplicating "Lead" pre-fills "Lead copy", while add
            // asks the model for its next name.
            val initial = when (mode) {
                "rename" -> source!!.name
                "duplicate" -> "${source!!.name} copy"
                else -> model.nextPartName()
            }
            // creating is true for add and duplicate. On done, rename updates the source id.
            // Otherwise addWorkspace gets a duplicate flag and the source id, and plain add falls
            // back to the active workspace id.
            WorkspaceNameDialog(
                title = title,
                initial = initial,
                creating = mode != "rename",
                onClose = { pending = null },
                onDone = { name ->
                    if (mode == "rename") model.renameWorkspace(source!!.id, name)
                    else model.addWorkspace(name, mode == "duplicate", source?.id ?: model.activeWorkspaceId)
                    pending = null
                },
            )
        }
    }

    // part is the snapshot taken when delete was requested, so the title and note count reflect
    // that moment. Only the Delete button removes the workspace; dismiss and Cancel just clear
    // confirmDelete.
    confirmDelete?.let { part ->
        AppDialog(
            onDismiss = { confirmDelete = null },
            confirm = {
                TextButton(
                    onClick = {
                        model.removeWorkspace(part.id)
                        confirmDelete = null
                    },
                    modifier = Modifier.interactiveButton(),
                ) { Text("Delete") }
            },
            dismiss = {
                TextButton(onClick = { confirmDelete = null }, modifier = Modifier.interactiveButton()) { Text("Cancel") }
            },
            title = { Text("Delete “${part.name}”?") },
            text = {
                Text(
                    "Its ${part.notes.size} notes and lyrics will be removed. " +
                        "Audio and the other workspaces stay unchanged.",
                )
            },
        )
    }
}

@Composable
private fun WorkspaceNameDialog(
    title: String,
    initial: String,
    creating: Boolean,
    onClose: () -> Unit,
    onDone: (String) -> Unit,
) {
    // initial is cut to 80 characters, so a long name plus " copy" can lose its suffix. The state
    // is remembered without keys, so a later change to initial does not reset it; the key block in
    // EditorWorkspaces supplies fresh state instead.
    val textState = remember { mutableStateOf(initial.take(80)) }
    // The MutableState object is kept, not just the delegated text, so it can be handed to the key
    // handler below.
    var text by textState
    val focusRequester = remember { FocusRequester() }
    SpacePlaysAndPauses { false }
    // Confirm submits the trimmed text and is disabled while the text is blank. For example, "
    // Lead  " submits "Lead", and "   " cannot be submitted with the button.
    AppDialog(
        onDismiss = onClose,
        confirm = {
            TextButton(
                onClick = { onDone(text.trim()) },
                modifier = Modifier.interactiveButton(text.isNotBlank()),
                enabled = text.isNotBlank(),
            ) { Text(if (creating) "Create" else "Done") }
        },
        dismiss = { TextButton(onClick = onClose, modifier = Modifier.interactiveButton()) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            LaunchedEffect(Unit, RefreshLambda(focusRequester))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Typed or pasted input is also cut to 80 characters, the same limit applied to
                // initial, so only the first 80 are kept.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it.take(80) },
                    modifier = Modifier.fillMaxWidth()
                        .focusRequester(focusRequester)
                        .testTag("workspace-name")
                        .onPreviewKeyEvent(SubmitTitleAction(onDone, textState)),
                    label = { Text("Workspace name") },
                    singleLine = true,
                )
                // The explanation of separate notes and lyrics appears only when a workspace is
                // being created, that is, for add and duplicate.
                if (creating) {
                    Text(
                        "Separate notes and lyrics, with the same audio and timing.",
                        color = LocalThemeColors.current.onSurfaceVariant,
                        fontSize = 13.sp,
                    )
                }
            }
        },
    )
}
