package com.taltevex.app.ui.edit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.invokeComposable

/**
 * One workspace tab: its name, highlighted when active; a click selects it, a right click opens
 * its menu (rename, duplicate, delete) where the click was.
 */
internal class WorkspaceTabBody(
    private val isSelected: Boolean,
    private val colors: ThemeColors,
    private val workspace: NoteWorkspace,
    private val enabled: Boolean,
    private val onSelect: (String) -> Unit,
    private val menuAt: MutableState<Offset?>,
    private val canAdd: Boolean,
    private val parts: List<*>,
    private val onRename: (String) -> Unit,
    private val onDuplicate: (String) -> Unit,
    private val onDelete: (String) -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) = invokeComposable({ Content() }, composer, changed)

    @Composable
    private fun Content() {
        val at = menuAt.value
        val offset = with(LocalDensity.current) { DpOffset((at?.x ?: 0f).toDp(), 0.dp) }
        Box(
            Modifier.clip(RoundedCornerShape(8.dp))
                .background(if (isSelected) colors.accent.copy(alpha = 0.3f) else colors.sunken)
                .pointerInput(enabled, LaunchObserverEffect(enabled, menuAt))
                .clickable(enabled = enabled, onClick = SelectWorkspaceAction(onSelect, workspace))
                .padding(horizontal = 12.dp, vertical = 6.dp)
                .testTag("workspace-tab"),
        ) {
            Text(workspace.name, color = if (isSelected) colors.text else colors.textDim, maxLines = 1)
            @Suppress("UNCHECKED_CAST")
            DropdownMenu(
                expanded = at != null,
                onDismissRequest = DismissAction(menuAt),
                offset = offset,
                content = { WorkspaceTabsContent(canAdd, parts as List<NoteWorkspace>, onRename, workspace, onDuplicate, onDelete, menuAt)(this) },
            )
        }
    }
}
