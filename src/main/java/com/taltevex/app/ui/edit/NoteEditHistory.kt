/*
 * Holds the edited note list as Compose state, together with the selection, undo/redo flags, a
 * lyric draft mode and a revision counter. Discrete edits go through commitEdit, which pushes the
 * current list onto the undo stack, sorts the new list by start time, remaps selected indices to
 * the sorted order and fires onApplied. Drag-style edits instead call beginEdit, then any number
 * of previewNotes calls that skip history and sorting, then endEdit, which records one undo entry
 * only if the list changed. Undo and redo swap whole lists between two bounded stacks and clear
 * the selection.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.taltevex.app.model.Note
import com.taltevex.app.music.NoteUtils
import kotlin.math.abs

/**
 * Single source of truth for the mutable edit state + undo history.
 */
class NoteEditHistory(
    private val onApplied: () -> Unit,
    private val onLive: () -> Unit = {},
    private val onEdited: (List<Note>, List<Note>) -> Unit = { _, _ -> },
    private val onUndone: () -> Unit = {},
    private val onRedone: () -> Unit = {},
    private val onPreview: (Int) -> Unit = {},
    private val onReveal: (Note) -> Unit = {},
) {
    // Sorted by start after loadNotes and every commit, but previewNotes can leave it unsorted
    // until endEdit.
    var notes by mutableStateOf<List<Note>>(emptyList())
        private set

    // Indices into notes, so any reordering of notes must go through applyNotes to keep them
    // pointing at the same notes.
    var selection by mutableStateOf<Set<Int>>(emptySet())
        private set

    var canUndo by mutableStateOf(false)
        private set

    var canRedo by mutableStateOf(false)
        private set

    var lyricDraft by mutableStateOf<EditMode?>(null)
        private set

    // Only beginLyricEdit increments this, so it changes each time a lyric edit starts, even on
    // the same note.
    var revision by mutableStateOf(0)
        private set

    private val undoStack = ArrayDeque<List<Note>>()
    private val redoStack = ArrayDeque<List<Note>>()
    // Non-null only between beginEdit and endEdit; it holds the list as it was before the gesture.
    private var pendingSnapshot: List<Note>? = null

    // Returns notes in ascending index order with id cleared.
    fun getSelectedNotes(): List<Note> =
        selection.sorted().map { notes[it].copy(id = null) }

    private var focusIndex = -1

    // Replaces all state and history without firing any callback.
    fun loadNotes(loaded: List<Note>) {
        notes = loaded.sortedWith(NoteStartComparator())
        focusIndex = -1
        selection = emptySet()
        undoStack.clear()
        redoStack.clear()
        canUndo = false
        canRedo = false
    }

    /**
     * Sort [list] chronologically and remap surviving [sel] indices to the new
     * order.
     */
    private fun sortWithSelection(list: List<Note>, sel: Set<Int>): Pair<List<Note>, Set<Int>> {
        // Sorts indices by start, with the original index breaking ties so equal starts keep their
        // order. Example: starts [2.0, 1.0, 2.0] give order [1, 0, 2] and rank [1, 0, 2], so
        // selection {0} becomes {1}.
        val order = list.indices.sortedWith(compareBy({ list[it].start }, { it }))
        val rank = IntArray(list.size).also { r ->
            order.forEachIndexed { new, old -> r[old] = new }
        }
        val sorted = order.map { list[it] }
        // Out-of-range indices are dropped first, since rank has exactly list.size slots.
        val newSel = sel.filter { it in list.indices }.map { rank[it] }.toSet()
        return sorted to newSel
    }

    private fun pushUndo() {
        undoStack.addLast(notes)
        // Keeps at most MAX_HISTORY entries by discarding the oldest.
        if (undoStack.size > MAX_HISTORY) undoStack.removeFirst()
        redoStack.clear()
        canUndo = true
        canRedo = false
    }

    // recordHistory=false still pushes an undo entry; it only suppresses onEdited, which receives
    // the sorted list as its second argument.
    fun commitEdit(newList: List<Note>, newSelection: Set<Int> = selection, recordHistory: Boolean = true) {
        val before = notes
        pushUndo()
        applyNotes(newList, newSelection)
        if (recordHistory) {
            onEdited(before, notes)
        }
    }

    private fun applyNotes(newList: List<Note>, newSelection: Set<Int>) {
        val (sorted, remapped) = sortWithSelection(newList, newSelection)
        notes = sorted
        selection = remapped
        onApplied()
    }

    fun beginEdit() {
        pendingSnapshot = notes
    }

    // No sort, no history and no onApplied, so selection indices stay positional while the preview
    // runs.
    fun previewNotes(newList: List<Note>) {
        notes = newList
        onLive()
    }

    fun endEdit() {
        // Without a prior beginEdit this does nothing.
        val before = pendingSnapshot ?: return
        pendingSnapshot = null
        // A gesture that changed nothing leaves no undo entry.
        if (before == notes) return
        // Passes a sorted copy because notes may still be in preview order here.
        onEdited(before, notes.sortedWith(NoteStartComparator()))
        // Pushes the pre-gesture snapshot rather than the current notes, which is why pushUndo is
        // not reused.
        undoStack.addLast(before)
        if (undoStack.size > MAX_HISTORY) undoStack.removeFirst()
        redoStack.clear()
        canUndo = true
        canRedo = false
        // Ordena y remapea la selección.
        applyNotes(notes, selection)
    }

    fun undo() {
        val prev = undoStack.removeLastOrNull() ?: return
        redoStack.addLast(notes)
        onUndone()
        notes = prev
        // Cleared because indices may not match the restored list.
        selection = emptySet()
        canUndo = undoStack.isNotEmpty()
        canRedo = true
        onApplied()
    }

    fun redo() {
        val next = redoStack.removeLastOrNull() ?: return
        undoStack.addLast(notes)
        onRedone()
        notes = next
        selection = emptySet()
        canUndo = true
        canRedo = redoStack.isNotEmpty()
        onApplied()
    }

    fun selectIndices(indices: Set<Int>) {
        selection = indices.filter { it in notes.indices }.toSet()
    }

    fun selectAll() {
        selection = notes.indices.toSet()
    }

    fun setLyricForSelection(syllable: String?) {
        if (selection.isEmpty()) return
        val newNotes = notes.mapIndexed { i, n ->
            if (i in selection) n.copy(lyric = syllable) else n
        }
        commitEdit(newNotes)
    }

    fun addNote(start: Double, duration: Double, midi: Int) {
        val note = Note(
            start = start.coerceAtLeast(0.0),
            duration = duration.coerceAtLeast(0.03),
            midi = midi.coerceIn(12, 120),
        )
        // The new note starts at index notes.size; applyNotes then remaps it to its sorted place,
        // e.g. starts [0, 1, 2] plus 0.5 selects index 3, which becomes 1.
        val newSelection = setOf(notes.size)
        commitEdit(notes + note, newSelection = newSelection)
        onPreview(note.midi)
    }

    fun joinLyricLines() {
        val sel = selection
        if (sel.isEmpty()) return
        var prevMarked = false
        val result = mutableListOf<Note>()
        notes.forEachIndexed { i, n ->
            if (i in sel) {
                if (n.lyricLineStart == true) prevMarked = true
            } else {
                // Selected notes are removed; a line-start flag on a removed note, or on a run of
                // removed notes, moves onto the next kept note.
                result += n.copy(lyricLineStart = if (prevMarked || n.lyricLineStart == true) true else n.lyricLineStart)
                prevMarked = false
            }
        }
        commitEdit(result, newSelection = emptySet())
    }

    fun pasteNotes(copied: List<Note>, playhead: Double, viewStart: Double, viewEnd: Double): Double? {
        if (copied.isEmpty()) return null
        val anchor = playhead.coerceAtLeast(0.0)
        // Shifts so the earliest copied note lands on the playhead, e.g. starts 4.0 and 4.5 with
        // playhead 10 become 10.0 and 10.5.
        val shift = anchor - copied.minOf { it.start }
        val pasted = copied.map { it.copy(start = it.start + shift, id = null) }
            .filter { it.start >= viewStart && it.start < viewEnd }
            .filter { p -> notes.none { it.midi == p.midi && approxEqual(it.start, p.start) && approxEqual(it.duration, p.duration) } }
        if (pasted.isEmpty()) return null
        focusIndex = -1
        val newSel = (notes.size until notes.size + pasted.size).toSet()
        commitEdit(notes + pasted, newSelection = newSel)
        onReveal(pasted.first())
        // Returns the latest end among the pasted notes, or null when nothing was pasted.
        return pasted.maxOf { it.end }
    }

    private fun approxEqual(a: Double, b: Double) = abs(a - b) < 0.001

    /** Move only the selected notes to the quantized grid. */
    fun quantizeSelection(bpm: Double): Boolean {
        val snapped = NoteUtils.shiftNotes(notes, selection, bpm)
        // An unchanged result records no history and returns false.
        if (snapped == notes) return false
        commitEdit(snapped)
        return true
    }

    fun transposeSelection(semitones: Int) {
        if (selection.isEmpty()) return
        val newNotes = notes.mapIndexed { i, n ->
            if (i in selection) n.copy(midi = (n.midi + semitones).coerceIn(12, 120)) else n
        }
        commitEdit(newNotes)
        // Previews the lowest selected index after the commit; transposing does not change starts,
        // so the order is unchanged.
        val pick = selection.minOrNull() ?: return
        onPreview(notes[pick].midi)
    }

    /** Move the selection earlier/later by [deltaSec], clamped at t = 0. */
    fun shiftSelection(deltaSec: Double) {
        if (selection.isEmpty()) return
        val earliest = selection.minOf { notes[it].start }
        // Limits a backward move so the earliest selected note stops at 0, e.g. earliest 0.3 with
        // delta -1.0 moves by -0.3.
        val clamped = deltaSec.coerceAtLeast(-earliest)
        val newNotes = notes.mapIndexed { i, n ->
            if (i in selection) n.copy(start = n.start + clamped) else n
        }
        commitEdit(newNotes)
    }

    fun beginLyricEdit(index: Int, mode: EditMode) {
        selectIndices(setOf(index))
        lyricDraft = mode
        revision += 1
    }

    fun cancelLyricEdit() {
        focusIndex = -1
        lyricDraft = null
    }

    fun applyLyricEdits(edits: Map<Int, SyllableEdit>) {
        val updated = notes.mapIndexed { i, n ->
            val edit = edits[i] ?: return@mapIndexed n
            // Blank text clears the lyric, and the line-start flag is kept only when text remains;
            // otherwise it becomes null, not false.
            val txt = edit.text.trim().ifEmpty { null }
            n.copy(
                lyric = txt,
                lyricLineStart = if (txt != null && edit.lineStart) true else null,
            )
        }
        // Edits that change nothing are not recorded.
        if (updated == notes) return
        focusIndex = -1
        commitEdit(updated)
    }

    fun findLyric(words: String): Int? {
        // A null result from alignment leaves notes untouched and returns null; otherwise the
        // second value is passed through to the caller.
        val aligned = NoteUtils.alignSyllables(notes, selection, words) ?: return null
        focusIndex = -1
        commitEdit(aligned.first)
        return aligned.second
    }

    fun clearLyricsOfSelection() {
        if (selection.isEmpty()) return
        focusIndex = -1
        val newNotes = notes.mapIndexed { i, note ->
            if (i in selection) note.copy(lyric = null, lyricLineStart = null) else note
        }
        commitEdit(newNotes)
    }

    /** Select the note [step] positions away from [currentFocus], clamped to the list. */
    fun moveFocus(currentFocus: Int, step: Int) {
        if (notes.isEmpty()) return
        // Clamps at both ends, e.g. with 5 notes, focus 4 and step 1 select index 4 again.
        val next = (currentFocus + step).coerceIn(0, notes.size - 1)
        focusIndex = -1
        selection = setOf(next)
        onReveal(notes[next])
    }
}

private const val MAX_HISTORY = 60
