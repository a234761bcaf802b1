/*
 * Click callback that passes the captured workspace's id to the selection handler.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.NoteWorkspace

internal class SelectWorkspaceAction(
    private val onSelect: (String) -> Unit,
    private val workspace: NoteWorkspace,
) : () -> Unit {
    override fun invoke() {
        onSelect(workspace.id)
    }
}
