/*
 * Holds one track's editable state as Compose state, so readers recompose on change; entries begin
 * with the original, enabled only when no lane is set.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Job
import okio.Path

class TrackEditor(
    val source: Path,
    val lane: String?,
    val title: String,
    val work: Path,
) {
    /** Track entries, starting with the original. */
    var entries by mutableStateOf(listOf(TrackState(TrackSource.Original, source, title, lane == null)))

    var volume by mutableStateOf<Float?>(null)

    var label by mutableStateOf<String?>(null)

    var enabled by mutableStateOf(true)

    var kind by mutableStateOf<TrackSource?>(null)

    var job: Job? = null

    val isBacking get() = lane == "backing"
    val hasLabel get() = label != null

    /** A backing track counts only once it has a label and is enabled. */
    val isComplete get() = isBacking && hasLabel && enabled

    fun findEntry(kind: TrackSource) = entries.firstOrNull { it.track == kind }

    /**
     * For a lane, the original counts only when the backing track is complete, and an enabled
     * Music entry counts only when it is not; with no lane, both count by their own enabled flag.
     */
    fun countActive(): Int = entries.count {
        when (it.track) {
        TrackSource.Original -> if (lane == null) it.enabled else isComplete
        TrackSource.Music -> !isComplete && it.enabled
        else -> it.enabled
    } }
}
