/*
 * Composable column content for one workspace's menu: it wraps the tab, menu and close callbacks
 * into remembered actions and passes them, with the enabled flag and a close allowance, to
 * WorkspaceMenuItems.
 */
package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.taltevex.app.model.NoteWorkspace

internal class WorkspaceTabsContent(
    private val enabled: Boolean,
    private val workspaces: List<NoteWorkspace>,
    private val onSelectTab: (String) -> Unit,
    private val workspace: NoteWorkspace,
    private val onSelectMenu: (String) -> Unit,
    private val onSelectClose: (String) -> Unit,
    private val offsetState: MutableState<Offset?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        // Closing is allowed only when more than one workspace exists; with one or none, canClose
        // is false.
        val canClose = workspaces.size > 1
        // Each action first dismisses the menu, then reports the workspace id.
        val tabAction = remember(onSelectTab, workspace) {
            {
                offsetState.value = null
                onSelectTab(workspace.id)
            }
        }
        // Remembered per callback and workspace, so recomposition reuses the same lambda until
        // either one changes.
        val menuAction = remember(onSelectMenu, workspace) {
            {
                offsetState.value = null
                onSelectMenu(workspace.id)
            }
        }
        val closeAction = remember(onSelectClose, workspace) {
            {
                offsetState.value = null
                onSelectClose(workspace.id)
            }
        }
        WorkspaceMenuItems(
            enabled,
            canClose,
            tabAction,
            menuAction,
            closeAction,
        )
    }
}
