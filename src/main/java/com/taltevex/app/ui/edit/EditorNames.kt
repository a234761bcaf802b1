package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note

/** The save prompt's pending close: the tab and what to run once it is settled. */
typealias PendingAction = MenuItem

/** One workspace's note sheet. */
typealias NoteSheet = NoteEditHistory

/** The editor windows the library and the routes hand on: the open editor tabs. */
typealias EditorWindows = EditorTabs

/** What the roll's key and paste handling read: input is blocked, or a drag is under way. */
interface EditorState {
    val isBlocked: Boolean
    val dragState: EditMode?
}

/** The tab strip's "Cancel" on the save prompt. */
fun EditorTabs.cancelClose() = dismissPendingAction()

/** Whether the tab shows in its own window. */
var EditorScreenState.detached: Boolean
    get() = isDetached
    set(value) {
        isDetached = value
    }

/** A copy that drops the note's identity: notes carry none, so this is the note moved to [start]. */
internal fun Note.copy(start: Double = this.start, id: Nothing?): Note = copy(start = start)

fun EditorHost.copySelected() {
    viewModel.copySelection()
}

fun EditorHost.cutSelected() {
    viewModel.cutSelection()
}

fun EditorHost.deleteSelected() = deleteSelection()

fun EditorHost.joinSelected() {
    viewModel.sheet.joinLyricLines()
}

/** Pastes the copied notes at [timeQuarterX], keeping those that start between [yMin] and [yMax]. */
fun NoteEditHistory.pasteNotes(plainNotes: List<Note>, timeQuarterX: Double, yMin: Double, yMax: Double): Double? =
    pasteNotes(plainNotes, timeQuarterX, yMin, yMax)

/** The song repository under the name the editor's track adding uses. */
fun com.taltevex.app.AppContainer.songs() = songRepository
