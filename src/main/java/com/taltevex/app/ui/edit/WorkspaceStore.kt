/*
 * Keeps a list of note workspaces and one NoteEditHistory sheet per workspace, with the active id
 * held as Compose state. Sheets are made by the factory, lazily through activeSheet or eagerly on
 * load and add, and stored notes are refreshed from sheets only in snapshotWorkspaces. Switching
 * away from, replacing or removing the active sheet first cancels its lyric edit.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.taltevex.app.UuidUtil
import com.taltevex.app.model.Note
import com.taltevex.app.model.NoteWorkspace
import com.taltevex.app.model.normalizeWorkspaces

/**
 * All the workspaces — each owning its own [NoteEditHistory] sheet — plus which one is active.
 */
internal class WorkspaceStore(private val sheetFactory: () -> NoteEditHistory) {
    private val sheets = HashMap<String, NoteEditHistory>()

    private var workspaces by mutableStateOf(listOf(NoteWorkspace("main", "Vocal 1")))
    var activeId by mutableStateOf("main")
        private set

    /**
     * Creates and stores a sheet on first access when none exists for the active id.
     */
    val activeSheet: NoteEditHistory get() = sheets.getOrPut(activeId) { sheetFactory() }

    /** Workspaces with each loaded sheet's current notes in place of the stored ones. */
    fun snapshotWorkspaces(): List<NoteWorkspace> =
        workspaces.map { ws -> ws.copy(notes = sheets[ws.id]?.notes ?: ws.notes) }

    val activeName get() = workspaces.first { it.id == activeId }.name
    val canAddWorkspace get() = workspaces.size < MAX_WORKSPACES

    /**
     * The returned function restores the captured list, map copy and id, reusing the same sheet
     * objects rather than copies of their contents.
     */
    fun createRestorer(): () -> Unit {
        val w = workspaces.toList(); val s = sheets.toMap(); val id = activeId
        return { workspaces = w; sheets.clear(); sheets.putAll(s); activeId = id }
    }

    fun clearSheets() {
        sheets.values.forEach { it.selectIndices(emptySet()); it.cancelLyricEdit() }
    }

    fun generateName(): String {
        val names = workspaces.map { it.name }.toSet()
        return generateSequence(1) { it + 1 }.map { "Vocal $it" }.first { it !in names }
    }

    fun loadWorkspaces(list: List<NoteWorkspace>, selectedId: String?, notes: List<Note>) {
        sheets.clear()
        workspaces = normalizeWorkspaces(list, notes)
        workspaces.forEach { ws ->
            val sheet = sheetFactory(); sheet.loadNotes(ws.notes); sheets[ws.id] = sheet
        }
        // Falls back to the first workspace when the selected id is null or absent; first() throws
        // if normalizeWorkspaces returns an empty list.
        activeId = if (selectedId != null && workspaces.any { it.id == selectedId }) selectedId else workspaces.first().id
    }

    fun selectWorkspace(id: String): Boolean {
        if (id == activeId || workspaces.none { it.id == id }) return false
        activeSheet.cancelLyricEdit(); activeId = id; return true
    }

    fun addWorkspace(name: String, copyNotes: Boolean, sourceId: String): String? {
        if (!canAddWorkspace) return null
        // Copying from a source id with no loaded sheet returns null before anything is created.
        val sourceSheet = if (copyNotes) sheets[sourceId] ?: return null else null
        val id = UuidUtil.randomUuid()
        // A blank name becomes the lowest free "Vocal n"; e.g. with Vocal 1 and Vocal 3 taken, it
        // gives Vocal 2.
        val title = name.trim().take(80).ifEmpty { generateName() }
        val ws = NoteWorkspace(id, title, sourceSheet?.notes?.toList().orEmpty())
        val sheet = sheetFactory(); sheet.loadNotes(ws.notes); sheets[id] = sheet
        workspaces = workspaces + ws; selectWorkspace(id); return id
    }

    /** Replaces the active workspace's sheet with a fresh one holding [notes]. */
    fun replaceActiveNotes(notes: List<Note>) {
        activeSheet.cancelLyricEdit()
        val sheet = sheetFactory(); sheet.loadNotes(notes); sheets[activeId] = sheet
    }

    /**
     * Adds a workspace holding the given notes without switching to it.
     */
    fun addWorkspaceWithNotes(name: String, notes: List<Note>): String? {
        if (!canAddWorkspace) return null

        val id = UuidUtil.randomUuid()
        val title = name.trim().take(80).ifEmpty { generateName() }
        val ws = NoteWorkspace(id, title, notes)
        val sheet = sheetFactory(); sheet.loadNotes(ws.notes); sheets[id] = sheet
        workspaces = workspaces + ws
        return id
    }

    fun renameWorkspace(id: String, name: String): Boolean {
        val trimmed = name.trim().take(80)
        // Fails for a blank name, an unknown id, or a name equal to the current one.
        return if (trimmed.isNotEmpty() && workspaces.any { it.id == id && it.name != trimmed }) {
            workspaces = workspaces.map { if (it.id == id) it.copy(name = trimmed) else it }; true
        } else false
    }

    fun removeWorkspace(id: String): Boolean {
        val i = workspaces.indexOfFirst { it.id == id }
        // The last remaining workspace can't be removed.
        if (workspaces.size <= 1 || i < 0) return false
        val wasActive = activeId == id
        if (wasActive) activeSheet.cancelLyricEdit()
        workspaces = workspaces.filter { it.id != id }; sheets.remove(id)
        // The workspace now at the removed index becomes active, or the new last one; e.g.
        // removing index 2 of 3 picks index 1.
        if (wasActive) activeId = workspaces[minOf(i, workspaces.lastIndex)].id
        return true
    }

    private companion object {
        /** Most workspaces that can exist at once. */
        const val MAX_WORKSPACES = 32
    }
}
