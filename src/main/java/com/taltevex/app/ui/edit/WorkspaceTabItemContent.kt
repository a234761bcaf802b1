/*
 * Renders one entry of a lazy list of workspace tabs from its index and the values captured at
 * construction. A dirty mask decides whether the group is skipped. Otherwise the entry looks up
 * its workspace and remembers a nullable Offset state. It keeps a ClearStateLambda that is rebuilt
 * when resetOnChange changes and shows a Hinted wrapper around a WorkspaceTabBody that shares that
 * state. Remembered slots are read in a fixed order on every composition.
 */
@file:OptIn(InternalComposeApi::class)

package com.taltevex.app.ui.edit

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.taltevex.app.model.NoteWorkspace
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.taltevex.app.ui.LaunchedEffectBridge
import com.taltevex.app.ui.invokeComposable
import com.taltevex.app.ui.rememberComposableLambdaBridge
import com.taltevex.app.ui.unsafeCast
import com.taltevex.app.ui.Hinted
import com.taltevex.app.ui.ThemeColors

/**
 * Invoked once per list entry with that entry's index, so workspaces must hold at least index + 1
 * elements. selectedId is compared with each workspace id.
 */
class WorkspaceTabItemContent(
    private val workspaces: List<NoteWorkspace>,
    private val selectedId: String,
    private val resetOnChange: Boolean,
    private val themeColors: ThemeColors,
    private val onSelect: (String) -> Unit,
    private val keepOpen: Boolean,
    private val items: List<*>,
    private val onRename: (String) -> Unit,
    private val onDelete: (String) -> Unit,
    private val onMove: (String) -> Unit,
) : kotlin.jvm.functions.Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // Bits 6 describe scope and bits 0x30 describe index. When the caller left them zero,
        // composer.changed sets 4 or 32 for changed and 2 or 16 for unchanged.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // 0x93 keeps the 1, 2, 16 and 128 bits. The body is skipped only when these equal 146 and
        // the low bit is clear, which needs the 128 bit from changed. With changed = 0 and both
        // unchanged, dirty is 18, so the body runs.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val workspace = workspaces[index]
            composer.startReplaceGroup(1146146028)
            sourceInformation(composer,
                "CN(part)*67@3480L42,68@3563L34,68@3539L58,69@3664L2977,69@3614L3027:WorkspaceTabs.kt#uoir5p")
            val isSelected = workspace.id == selectedId
            // Drag state is created once and kept across recompositions.
            sourceInformationMarkerStart(composer, -1487049274, "CC(remember):WorkspaceTabs.kt#9igjgp")
            val cachedState = composer.rememberedValue()
            // The sentinel Composer.Empty marks an empty slot; the state is created only on the
            // first composition.
            val dragState = (if (cachedState == Composer.Empty) {
                val created = mutableStateOf<Offset?>(null)
                composer.updateRememberedValue(created)
                created
            } else {
                cachedState
            }) as MutableState<Offset?>
            sourceInformationMarkerEnd(composer)
            // The effect that clears the drag state is recreated whenever resetOnChange changes.
            sourceInformationMarkerStart(composer, -1487046626, "CC(remember):WorkspaceTabs.kt#9igjgp")
            // composer.changed returns true when resetOnChange differs from the stored value, forcing a
            // new effect lambda.
            val keyChanged = composer.changed(resetOnChange)
            val cachedEffect = composer.rememberedValue()
            // composer.changed runs before rememberedValue on every pass, even when the cached
            // lambda is reused. If resetOnChange goes from true to false, keyChanged is true, and
            // ClearStateLambda(false, dragState) replaces the stored lambda.
            val clearState = if (!keyChanged && cachedEffect != Composer.Empty) {
                cachedEffect
            } else {
                val created = ClearStateLambda(resetOnChange, dragState)
                composer.updateRememberedValue(created)
                created
            }
            sourceInformationMarkerEnd(composer)
            LaunchedEffectBridge(resetOnChange, unsafeCast(clearState), composer, 0)
            // For a workspace named Work with 3 notes, the hint is "Work · 3 notes".
            // WorkspaceTabBody gets the same dragState object as the clearing lambda.
            invokeComposable({ Hinted("${workspace.name} · ${workspace.notes.size} notes",
                Modifier,
                unsafeCast(rememberComposableLambdaBridge(
                    -2070411417,
                    true,
                    WorkspaceTabBody(
                        isSelected,
                        themeColors,
                        workspace,
                        resetOnChange,
                        onSelect,
                        dragState,
                        keepOpen,
                        items,
                        onRename,
                        onDelete,
                        onMove),
                    composer,
                    54
                )) ) },
                composer,
                384
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the remembered drag state and effect lambda as they were, since none
            // of the calls above run.
            composer.skipToGroupEnd()
        }
    }
}
