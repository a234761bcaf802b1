package com.taltevex.app.ui.edit

import androidx.compose.d.aB
import androidx.compose.d.bI
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.ui.Hinted
import com.taltevex.app.ui.ThemeColors

/**
 * Renders one workspace tab for a lazy itemsIndexed list; index selects the entry in workspaces.
 */
class WorkspaceTabItemContent(
    private val workspaces: List<NoteWorkspace>,
    private val selectedId: String,
    private val resetOnChange: Boolean,
    private val themeColors: ThemeColors,
    private val onSelect: (String?) -> Unit,
    private val keepOpen: Boolean,
    private val items: List<*>,
    private val onRename: (String?) -> Unit,
    private val onDelete: (String?) -> Unit,
    private val onMove: (String?) -> Unit,
) : kotlin.jvm.functions.Function4<androidx.compose.b.g.c, Int, androidx.compose.d.o, Int, Unit> {
    @androidx.compose.d.h
    override fun invoke(
        scope: androidx.compose.b.g.c,
        index: Int,
        composer: androidx.compose.d.o,
        changed: Int,
    ) {
        androidx.compose.d.p.a(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits 1-2 record whether scope changed; only computed when the caller left them unknown
        // (zero).
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.b(scope)) 4 else 2)
        }
        // Bits 4-5 do the same for index, so a stable scope and index let the body be skipped.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        // 0x93 masks the changed-bits of both parameters plus the force bit; 146 means both are
        // unchanged and skipping is allowed.
        if (composer.a((dirty and 0x93) != 146, dirty and 1)) {
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.a(2039820996, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            // index must be within workspaces; an out-of-range index throws here.
            val workspace = workspaces[index]
            composer.b(1146146028)
            androidx.compose.d.p.a(composer,
                "CN(part)*67@3480L42,68@3563L34,68@3539L58,69@3664L2977,69@3614L3027:WorkspaceTabs.kt#uoir5p")
            // Selection is by id equality, so a selectedId matching no workspace leaves every tab
            // unselected.
            val isSelected = workspace.id == selectedId
            // Drag state is created once and kept across recompositions.
            androidx.compose.d.p.a(composer, -1487049274, "CC(remember):WorkspaceTabs.kt#9igjgp")
            val cachedState = composer.t()
            // The sentinel from o.a.a() marks an empty slot; the state is created only on the
            // first composition.
            val dragState = (if (cachedState == androidx.compose.d.o.a.a()) {
                val created = bI.a(null, null, 2, null)
                composer.a(created)
                created
            } else {
                cachedState
            }) as aB<*>
            androidx.compose.d.p.a(composer)
            // The effect that clears the drag state is recreated whenever resetOnChange changes.
            androidx.compose.d.p.a(composer, -1487046626, "CC(remember):WorkspaceTabs.kt#9igjgp")
            // composer.b returns true when resetOnChange differs from the stored value, forcing a
            // new effect lambda.
            val keyChanged = composer.b(resetOnChange)
            val cachedEffect = composer.t()
            val clearState = if (!keyChanged && cachedEffect != androidx.compose.d.o.a.a()) {
                cachedEffect
            } else {
                val created = ClearStateLambda(resetOnChange, dragState)
                composer.a(created)
                created
            }
            androidx.compose.d.p.a(composer)
            // Keyed on resetOnChange, so the effect restarts and clears dragState each time that
            // flag flips.
            androidx.compose.d.Q.a(resetOnChange, clearState as kotlin.jvm.functions.Function2<*, *, *>, composer, 0)
            // Hint text, e.g. "Inbox · 3 notes"; the count is the size of the notes list.
            Hinted("${workspace.name} · ${workspace.notes.size} notes",
                null,
                androidx.compose.d.d.g.a(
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
                ),
                composer,
                384,
                2
            )
            // Closes the group opened with key 1146146028; must stay paired with it.
            composer.h()
            if (androidx.compose.d.p.b()) {
                androidx.compose.d.p.c()
            }
        } else {
            // Nothing changed, so the previous output is reused.
            composer.n()
        }
    }
}
