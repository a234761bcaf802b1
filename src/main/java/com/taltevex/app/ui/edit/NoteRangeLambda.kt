/*
 * Suspending function object that renders the given notes between start and end into PCM audio.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.model.Note
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NoteRangeLambda(
    private val notes: List<Note>,
    private val model: EditorViewModel,
) : suspend (Double, Double) -> PcmAudio {
    /**
     * PitchedNotesExporter runs as the block on the Default dispatcher, so the rendering work
     * stays off the caller's thread.
     */
    override suspend fun invoke(start: Double, end: Double): PcmAudio =
        withContext(Dispatchers.Default, PitchedNotesExporter(notes, model, start, end))
}
