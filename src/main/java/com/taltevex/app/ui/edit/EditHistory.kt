package com.taltevex.app.ui.edit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.data.LocalProject
import com.taltevex.app.model.Note
import com.taltevex.app.now

/**
 * Session log of edits made to a project, kept as human-readable summaries.
 */
class EditHistory {
    private val entries = mutableListOf<HistoryEntry>()
    private var pendingDiff: NoteDiffer? = null

    /**
     * Bumped every time [entries] changes (a new entry is logged or the
     * in-progress [pendingDiff] accumulates more changes). Backed by Compose
     * state, so readers recompose when it changes.
     */
    var stateVersion: Int by mutableStateOf(0)
        private set

    /** Logs a discrete event, first committing any pending note diff. */
    fun addEntry(title: String, kind: String, detail: String? = null) {
        // Committing first keeps the log in time order: earlier note edits land before this event.
        commitPending()
        entries.add(HistoryEntry(now(), title, kind, detail))
        stateVersion++
    }

    /**
     * Compare the note stack before and after a mutation, and merge the result
     * into a single pending "Notes edited" entry (flushed lazily the next time
     * [addEntry] or [drainEntries] runs). Does nothing if `before == after`.
     */
    fun recordNoteChange(before: List<Note>, after: List<Note>) {
        if (before == after) return
        // Successive changes merge into one pending diff until a discrete entry or a drain commits
        // it.
        pendingDiff = (pendingDiff ?: NoteDiffer()).also { it.diff(before, after) }
        stateVersion++
    }

    /**
     * Undo and redo are folded into the pending note entry instead of logged on their own.
     */
    fun recordUndo() {
        pendingDiff = (pendingDiff ?: NoteDiffer()).also { it.undoCount++ }
        stateVersion++
    }

    fun recordRedo() {
        pendingDiff = (pendingDiff ?: NoteDiffer()).also { it.redoCount++ }
        stateVersion++
    }

    /**
     * Logs one entry per field that actually changed (title/artist rename,
     * description, tempo, beats per bar, grid offset). Tempo and grid changes
     * are only logged when `beats` is unchanged.
     */
    fun recordProjectChange(previous: LocalProject?, updated: LocalProject, newDescription: String?) {
        // Artist and title, skipping blank parts, joined with a dash.
        fun projectLabel(project: LocalProject, fallback: String?): String =
            listOf(project.artist, project.title).filter { it.isNotBlank() }.joinToString(" — ")

        // Nothing is logged for a project with no earlier state.
        if (previous == null) return
        if (previous.title != updated.title || previous.artist != updated.artist) {
            addEntry(
                "Renamed “${projectLabel(previous, null)}” → “${projectLabel(updated, null)}”",
                kind = "details",
            )
        }
        // Null and empty descriptions count as equal, so clearing an empty one logs nothing.
        if ((previous.description ?: "") != (newDescription ?: "")) {
            addEntry("Description changed", kind = "details")
        }
        // A change of beats replaces tempo and grid together, so those are logged only when beats
        // stay the same.
        if (previous.bpm != updated.bpm && updated.beats == previous.beats) {
            val text = updated.bpm?.let { "Tempo set to ${formatBpm(it)} BPM" } ?: "Tempo cleared"
            addEntry(text, kind = "details")
        }
        if (previous.beatsPerBar != updated.beatsPerBar) {
            // Shows 4 when the value is cleared.
            addEntry("Beats per bar: ${updated.beatsPerBar ?: 4}", kind = "details")
        }
        if (previous.gridOffset != updated.gridOffset && updated.beats == previous.beats) {
            addEntry("Beat grid moved", kind = "details")
        }
    }

    /**
     * Returns committed entries and empties the log; the pending diff is committed first so it is
     * not lost.
     */
    fun drainEntries(): List<HistoryEntry> {
        commitPending()
        val result = entries.toList()
        entries.clear()
        stateVersion++
        return result
    }

    /**
     * Includes the pending diff without committing it, so it can keep merging.
     */
    fun getEntries(): List<HistoryEntry> =
        entries + listOfNotNull(pendingDiff?.toEntry())

    private fun commitPending() {
        pendingDiff?.toEntry()?.let { entries.add(it) }
        pendingDiff = null
    }

    /**
     * Accumulates successive note-list diffs into one pending summary entry.
     */
    private class NoteDiffer {
        /**
         * Reset on each diff, so the merged entry carries the time of the latest change, not the
         * first.
         */
        private var timestamp = now()
        private var added = 0
        private var removed = 0
        private val movedIndices = HashSet<Int>()
        private val resizedIndices = HashSet<Int>()
        private val transposedIndices = HashSet<Int>()
        private val lineStartIndices = HashSet<Int>()
        private val syllableChanges = linkedMapOf<Int, Pair<String?, String?>>()
        var undoCount = 0
        var redoCount = 0

        fun diff(before: List<Note>, after: List<Note>) {
            timestamp = now()
            // Notes are matched by value, not position; the unmatched ones on
            // each side are then paired up in order to describe what changed.
            val remaining = HashMap<Note, Int>()
            // Counts each note's copies in the after list, so duplicates are handled: two equal
            // notes before and one after gives one removal, not zero.
            for (note in after) remaining[note] = (remaining[note] ?: 0) + 1

            val removedNotes = mutableListOf<Note>()
            for (note in before) {
                val count = remaining[note] ?: 0
                if (count > 0) remaining[note] = count - 1 else removedNotes.add(note)
            }
            val addedWithIndex = mutableListOf<Pair<Int, Note>>()
            for ((index, note) in after.withIndex()) {
                val count = remaining[note] ?: 0
                if (count > 0) {
                    remaining[note] = count - 1
                    addedWithIndex.add(index to note)
                }
            }

            // Unmatched notes are paired by order, so a removed note and an added note at the same
            // rank count as one edited note rather than an add plus a remove; the extra on either
            // side becomes a plain add or remove.
            val overlap = minOf(removedNotes.size, addedWithIndex.size)
            for (i in 0 until overlap) {
                val from = removedNotes[i]
                val (index, to) = addedWithIndex[i]
                // Sets are keyed by index in the after list, so editing the same note again in a
                // later diff counts once, as long as its index holds.
                if (from.start != to.start) movedIndices.add(index)
                if (from.duration != to.duration) resizedIndices.add(index)
                if (from.midi != to.midi) transposedIndices.add(index)
                if (from.lyricLineStart != to.lyricLineStart) lineStartIndices.add(index)
                if (from.lyric != to.lyric) {
                    // Keeps the first text ever seen for this index, so three edits "a"→"b"→"c"
                    // show as "a"→"c", and going back to "a" drops the change.
                    val originalBefore = syllableChanges[index]?.first ?: from.lyric
                    if (originalBefore == to.lyric) syllableChanges.remove(index)
                    else syllableChanges[index] = originalBefore to to.lyric
                }
            }
            added += addedWithIndex.size - overlap
            removed += removedNotes.size - overlap
        }

        fun toEntry(): HistoryEntry? {
            val parts = mutableListOf<String>()
            if (added > 0) parts.add("$added added")
            if (removed > 0) parts.add("$removed removed")
            if (movedIndices.isNotEmpty()) parts.add("${movedIndices.size} moved")
            if (resizedIndices.isNotEmpty()) parts.add("${resizedIndices.size} resized")
            if (transposedIndices.isNotEmpty()) parts.add("${transposedIndices.size} transposed")
            if (syllableChanges.isNotEmpty()) {
                val sample = syllableChanges.values.take(3).joinToString(", ") { (from, to) ->
                    "“${from ?: "—"}” → “${to ?: "—"}”"
                }
                val more = if (syllableChanges.size > 3) ", …" else ""
                parts.add("${syllableChanges.size} syllable${if (syllableChanges.size == 1) "" else "s"} ($sample$more)")
            }
            if (lineStartIndices.isNotEmpty()) {
                parts.add("${lineStartIndices.size} line start${if (lineStartIndices.size == 1) "" else "s"}")
            }
            val units = listOfNotNull(
                undoCount.takeIf { it > 0 }?.let { "$it undone" },
                redoCount.takeIf { it > 0 }?.let { "$it redone" },
            )
            // Null when the diffs cancelled out or only edited nothing countable, so no empty
            // entry is logged.
            if (parts.isEmpty() && units.isEmpty()) return null
            // With only undo or redo, the title reads e.g. "Notes: 2 undone"; otherwise "Notes
            // edited: 1 moved; 1 redone".
            val noteSummary = if (parts.isEmpty()) "Notes: " else "Notes edited: ${parts.joinToString(", ")}"
            val title = noteSummary + if (units.isEmpty()) "" else "${if (parts.isEmpty()) "" else "; "}${units.joinToString(", ")}"
            return HistoryEntry(timestamp, title, kind = "edit")
        }
    }
}
