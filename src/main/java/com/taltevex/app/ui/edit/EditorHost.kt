/*
 * Describes the editor surface that keyboard handling and effects act on: the view model, the note
 * list and selection, focus, block and drag status, and edit, clipboard and view commands.
 * PianoKeyState and rememberRollPianoKeys read viewModel, isBlocked and dragState from it.
 * KeyMatcher passes it to handleKeyEvent once a key gets past the piano handler.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.taltevex.app.model.Note
import com.taltevex.app.ui.sing.RollView

interface EditorHost {
    val viewModel: EditorViewModel
    val isFocused: Boolean
    /**
     * Defaults to empty, so implementers with no suggestions need not override it.
     */
    val suggestions: List<GhostNotes>
        get() = emptyList()

    fun selectRange(start: Int, end: Int) {
    }
    val cursor: Color?
        get() = null
    val range: LaneRange?
        get() = null
    val notes: List<Note>
    val selectedIds: Set<Int>
    val isBlocked: Boolean

    fun setFocused(focused: Boolean)
    val isRecording: Boolean
    val isMuted: Boolean

    fun undo()
    fun redo()
    fun setSelectedIds(ids: Set<Int>)
    fun deleteSelection()
    fun moveNotes(timeDelta: Double, pitchDelta: Double, lane: Int)
    fun commitEdit()
    fun clearSelection()
    fun selectAll()

    /**
     * By default this reports the shared NoteSnapper.notes rather than any per-host state.
     */
    fun hasClipboard(): Boolean {
        return NoteSnapper.notes.isNotEmpty()
    }

    fun paste(atBeat: Double? = null)
    fun rename(name: String)
    fun setTrack(track: Int)
    fun refresh()
    fun setTempo(tempo: Double)
    fun startDrag()
    fun setNotes(notes: List<Note>)
    fun endDrag()
    fun setCursorIndex(index: Int)
    /**
     * Keyboard play and piano key handling stay off while this is non-null.
     */
    val dragState: EditMode?
    val laneCount: Int
    fun startEdit(index: Int, mode: EditMode)
    fun flush()
    fun setLyrics(lyrics: Map<Int, SyllableEdit>)
    fun hasLabel(label: String): Boolean
    fun clearAll()
    fun moveSelection(deltaBeat: Int, deltaPitch: Int)
    val tool: RollView
    val eventFlow: State<CursorPosition>
    val zoom: Float
    fun setTool(tool: RollView)
    fun setPitch(pitch: Double)
    fun setBeat(beat: Int)
    fun toggleGrid()
    fun setScale(scale: Double)
    fun stretch()
}
