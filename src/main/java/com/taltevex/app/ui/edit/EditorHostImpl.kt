/*
 * Hosts a piano-roll note editor over several candidate takes, giving each take its own
 * NoteEditHistory lane seeded with that take's notes. One lane at a time is the editing lane: most
 * EditorHost calls are forwarded to it, and the other lanes are offered as ghost overlays through
 * suggestions. takeNote copies a note from another lane into the editing lane and trims or drops
 * the notes it overlaps. Scroll offset, pixels per second and pitch range are held in Compose
 * state and are fitted by onViewWidth, while revision is bumped on take changes so observers
 * refresh. Any lane change triggers autoSave, which saves the editing lane's notes.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.taltevex.app.model.Note
import com.taltevex.app.music.widenedPitchRange
import com.taltevex.app.ui.sing.RangeCalculator
import com.taltevex.app.ui.sing.RollView
import kotlin.math.abs

/**
 * Editor host for picking between candidate takes: one [NoteEditHistory]
 * lane per take, the selected lane is edited, the other takes are shown
 * as ghost overlays that notes can be taken from.
 */
class EditorHostImpl(
    override val viewModel: EditorViewModel,
    private val takeSource: TakeSource,
) : EditorHost {

    // One independent edit lane per candidate take, each seeded with that
    // take's own notes.
    private val lanes: List<NoteEditHistory> = takeSource.candidates.map { c ->
        NoteEditHistory(
            onChanged = { autoSave() },
            onCursorMeasure = { viewModel.setCursorIndex(it) },
            onMeasureShifted = { note -> ensureNoteVisible(note) },
        ).apply { loadNotes(c.notes) }
    }

    /**
     * Only selectTake changes this, and it rejects indices outside lanes, so currentLane stays in
     * bounds.
     */
    var selectedIndex by mutableIntStateOf(0)   // the editing lane
        private set
    /**
     * Resolved on every access, so every forwarding call below acts on whichever lane is selected
     * at the time of the call.
     */
    private val currentLane get() = lanes[selectedIndex]
    // Labels: current take as "Current", others by the first part of their label.
    val labels = takeSource.candidates.map { if (it.current) "Current" else it.by.substringBefore(" + ") }
    // Takes whose ghost overlays are toggled off.
    private var selectedTakes by mutableStateOf<Set<Int>>(emptySet())
    /**
     * Leaves out the editing lane and hidden takes. With three lanes, selection 1 and hidden {2},
     * only lane 0 is returned. Each overlay carries that lane's current notes, including any edits
     * made while it was selected.
     */
    override val suggestions: List<GhostNotes>
        get() = lanes.indices
            .filter { it != selectedIndex && it !in selectedTakes }
            .map { idx -> GhostNotes(idx, labels[idx], colorForTake(idx), lanes[idx].notes) }

    /**
     * The current take gets no colour. Other takes index the palette by how many non-current takes
     * come before them. For [current, A, B], A gets colour 0 and B gets colour 1, so the current
     * take never uses up a palette slot.
     */
    fun colorForTake(index: Int): Color? {
        val c = takeSource.candidates[index]
        return if (c.current) null else candidateColors[takeSource.candidates
            .take(index).count { !it.current } % candidateColors.size]
    }

    /**
     * A single lane is drawn without a take colour.
     */
    val laneColor: Color? get() = if (lanes.size > 1) colorForTake(selectedIndex) else null

    fun noteCount(index: Int): Int = lanes[index].notes.size

    /**
     * The editing lane counts as shown even if its index is in the hidden set.
     */
    fun isTakeShown(index: Int): Boolean = index == selectedIndex || index !in selectedTakes

    fun toggleTake(index: Int) {
        selectedTakes = if (index in selectedTakes) selectedTakes - index else selectedTakes + index
        bumpRevision()
    }

    /**
     * The revision is bumped before the early return, so a repeated or invalid pick still triggers
     * a refresh.
     */
    fun selectTake(index: Int) {
        bumpRevision()
        if (index == selectedIndex || index !in lanes.indices) return
        // The pending edit and the selection are closed on the old lane before the switch, so
        // neither is left behind there. The new index is dropped from the hidden set so that it
        // reappears as a ghost once it is deselected.
        currentLane.endEdit()
        currentLane.setSelected(emptySet())
        selectedIndex = index
        selectedTakes = selectedTakes - index
        autoSave()
    }

    // Summary of the edited take and which other takes contributed notes to it.
    fun describeEdit(): String {
        // Compares against the takes' original notes, not the lanes, so edits made inside another
        // lane do not count it as a donor.
        val own = takeSource.candidates[selectedIndex].notes
        // A donor is another take whose original notes include a note of the edited lane that the
        // edited take did not originally have.
        val donors = lanes.indices.filter { idx ->
            idx != selectedIndex &&
                currentLane.notes.any { it !in own && it in takeSource.candidates[idx].notes }
        }
        val names = donors.filter { !takeSource.candidates[it].current }.map { labels[it] }
        val base = takeSource.candidates[selectedIndex].by
        val from = if (names.isEmpty()) "" else " (with notes from ${names.joinToString(", ")})"
        // For example, editing take B with one note taken from A yields B's full label followed by
        // " (with notes from A)". A current-take donor adds the "kept as they were" suffix instead
        // of a name.
        return base + from + (if (donors.any { takeSource.candidates[it].current }) ", some notes kept as they were" else "")
    }

    // Scroll offset + zoom live in Compose state so the piano roll
    // recomposes on change.
    private var scrollSec by mutableDoubleStateOf(0.0)
    /**
     * This default holds until onViewWidth fits the range.
     */
    private var pxPerSec by mutableFloatStateOf(140f)

    /**
     * Starts out spanning the notes of every candidate take, not only the selected one.
     */
    private var pitchRange by mutableStateOf(
        widenedPitchRange(takeSource.candidates.flatMap { it.notes }))
    /**
     * Recomputed whenever the playhead position or the scroll offset changes. time is the playhead
     * and value is the scroll offset.
     */
    private val viewportState: State<CursorPosition> =
        derivedStateOf {
            CursorPosition(
                time = viewModel.player.positionSec,
                value = scrollSec,
            )
        }
    /**
     * Plain field, not state. It is 0 until onViewWidth runs and is exposed as zoom.
     */
    private var viewWidth = 0f

    var revision by mutableStateOf(0)
        private set

    /**
     * Whichever lane fires onChanged, it is the editing lane's notes that get saved.
     */
    private fun autoSave() {
        if (viewModel.isAutoSaveEnabled()) {
            viewModel.autoSave(notes, takeSource.range)
        }
    }

    /**
     * Saves regardless of the auto-save setting.
     */
    fun save() = viewModel.save(notes, takeSource.range)

    override val range: RangeResult get() = takeSource.range
    /**
     * A fresh RollView is built from the current view state on every read.
     */
    override val tool: RollView
        get() = RollView(scrollSec, pxPerSec, pitchRange)
    override val notes: List<Note> get() = currentLane.notes
    override val zoom: Float get() = viewWidth
    val state: State<CursorPosition> get() = viewportState
    override val isFocused: Boolean get() = true

    fun bumpRevision() {
        revision += 1
    }

    // Puts a note from another take into the edited lane. Overlapped notes
    // are trimmed, or dropped when at least half of them is covered.
    fun takeNote(takeIndex: Int, noteIndex: Int) {
        if (takeIndex == selectedIndex) return
        val picked = lanes.getOrNull(takeIndex)?.notes?.getOrNull(noteIndex) ?: return
        val kept = ArrayList<Note>()
        for (n in currentLane.notes) {
            // For n = 1.0–2.0 s and picked = 1.8–3.0 s, the overlap is 0.2 s, under half of 1.0,
            // so n is cut to 1.0–1.8 s. With picked = 1.4–3.0 s the overlap is 0.6 s and n is
            // dropped. When n starts first, only its part before picked is kept.
            val overlap = minOf(n.end, picked.end) - maxOf(n.start, picked.start)
            val trimmed = when {
                overlap <= 0.0 -> n
                overlap >= n.duration / 2 -> null
                n.start < picked.start -> n.copy(duration = picked.start - n.start)
                else -> n.copy(start = picked.end, duration = n.end - picked.end)
            }
            // Remnants shorter than 0.03 s are discarded.
            if (trimmed != null && trimmed.duration >= 0.03) kept.add(trimmed)
        }
        // Appending picked last lets the selection name it as kept.lastIndex.
        kept.add(picked)
        currentLane.replaceNotes(kept, setOf(kept.lastIndex))
        // The picked note's midi value is passed as the cursor index.
        viewModel.setCursorIndex(picked.midi)
        viewModel.showMessage(
            (if (takeSource.candidates[takeIndex].current) "The note as it was" else "Taken from ${labels[takeIndex]}") +
                ", in place of what was there. Undo brings it back."
        )
    }

    fun getSelectedIds(): Set<Int> = currentLane.selection
    fun isTempo(): Boolean = viewModel.isTempo()
    override fun setTempo(v: Boolean) = viewModel.setTempo(v)
    fun canUndo(): Boolean = currentLane.canUndo()
    fun canRedo(): Boolean = currentLane.canRedo()
    override fun undo() = currentLane.undo()
    override fun redo() = currentLane.redo()
    override fun setSelectedIds(s: Set<Int>) = currentLane.setSelected(s)
    override fun deleteSelection() = currentLane.deleteSelection()
    override fun addNote(start: Double, duration: Double, midi: Int) = currentLane.addNote(start, duration, midi)
    override fun selectAll() = currentLane.selectAll()
    override fun setLyric(text: String?) = currentLane.setLyric(text)
    override fun transposeSelection(steps: Int) = currentLane.transposeSelection(steps)
    override fun cleanUp() = viewModel.cleanUp(currentLane)
    override fun setScale(scale: Double) = currentLane.setScale(scale)
    /**
     * Snapping uses the current pixels per second; the strong variant passes true.
     */
    override fun snapNotes() = viewModel.snapNotes(currentLane, tool.pxPerSec)
    override fun snapNotesStrongly() = viewModel.snapNotes(currentLane, tool.pxPerSec, true)

    /**
     * With no time given, the split happens at the playhead.
     */
    override fun splitAt(time: Double?) =
        viewModel.splitAt(currentLane, time ?: state.value.time, tool.pxPerSec, takeSource.range)

    override fun copySelection() = currentLane.copySelection()
    override fun setNotes(list: List<Note>) = currentLane.setNotes(list)
    override fun duplicateSelection() = currentLane.duplicateSelection()
    override fun setCursorIndex(index: Int) = viewModel.setCursorIndex(index)
    override fun activeEdit(): ActiveEdit? = currentLane.activeEdit()
    override fun activeEditIndex(): Int = currentLane.activeEditIndex()

    override fun startEdit(index: Int, edit: ActiveEdit) {
        // Tempo is switched on before the lane starts the edit.
        setTempo(true)
        currentLane.startEdit(index, edit)
    }

    override fun endEdit() = currentLane.endEdit()
    override fun applyEdits(edits: Map<Int, EditPatch>) = currentLane.applyEdits(edits)
    /**
     * Reports success when the lane returns a non-null result.
     */
    override fun applyText(text: String): Boolean = currentLane.applyText(text) != null
    override fun commitEdit() = currentLane.commitEdit()
    override fun moveEdit(from: Int, to: Int) = currentLane.moveEdit(from, to)

    // Fits the take's range, with some padding, into the given view width.
    fun onViewWidth(width: Float) {
        // Width changes under 1 px are ignored, because any larger change refits and resets scroll
        // and zoom. For a range of 10–20 s at 1000 px, pad is 0.8 s, pxPerSec becomes 1000/11.6 ≈
        // 86.2 and scroll becomes 9.2 s.
        if (abs(width - zoom) < 1f) return
        viewWidth = width
        val r = takeSource.range
        val pad = ((r.end - r.start) * 0.08).coerceIn(0.3, 2.0)
        pxPerSec = (width / (r.end - r.start + 2 * pad)).toFloat().coerceIn(20f, 600f)
        scrollSec = (r.start - pad).coerceAtLeast(0.0)
    }

    override fun setView(view: RollView) {
        // The lower bound comes from RangeCalculator for this view width and duration. The 600 cap
        // matches onViewWidth, and scroll is kept within the recording.
        pxPerSec = view.pxPerSec.coerceIn(RangeCalculator.minPxPerSec(zoom, viewModel.durationSec), 600f)
        scrollSec = view.scrollSec.coerceIn(0.0, viewModel.durationSec)
        pitchRange = view.pitchRange
    }

    override fun scrollBy(dSec: Double) {
        // Clamped the same way as setView, so scrolling stops at 0 and at the duration.
        scrollSec = (scrollSec + dSec).coerceIn(0.0, viewModel.durationSec)
    }

    override fun shiftToNotes(index: Int) {
        pitchRange = RangeCalculator.shiftToFitNotes(pitchRange, index, notes)
    }

    override fun resetView() {
        // Only the editing lane and visible ghost takes are included, so hidden takes do not widen
        // the range.
        pitchRange = widenedPitchRange(notes + suggestions.flatMap { it.notes })
    }

    /**
     * Selection and any pending edit are closed before the player moves.
     */
    override fun seekTo(time: Double) {
        currentLane.setSelected(emptySet())
        currentLane.endEdit()
        viewModel.seekTo(time)
    }

    // Scrolls so the note's start is in view when it is off screen or near the right edge.
    private fun ensureNoteVisible(note: Note) {
        // Visible span in seconds is view width over pixels per second. At 700 px and 140 px/s
        // that is 5 s. With scroll at 10 s, a note at 14.6 s lies past the 90% mark of 14.5 s, so
        // scroll moves to 13.1 s, putting the note 30% into the view.
        val visibleSec = zoom / pxPerSec
        if (note.start < scrollSec || note.start > scrollSec + visibleSec * 0.9) {
            scrollSec = (note.start - visibleSec * 0.3).coerceAtLeast(0.0)
        }
    }
}
