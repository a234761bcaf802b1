/*
 * Defers aligning notes to subtitle cues until invoked, returning the result of SrtParser.align;
 * the scope is unused.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.model.Note
import com.taltevex.app.music.SrtCue
import com.taltevex.app.music.SrtFit
import com.taltevex.app.music.SrtParser
import kotlinx.coroutines.CoroutineScope

/** Aligns the notes with the cues. */
internal class NoteListConverter(
    private val notes: List<Note>,
    private val cues: List<SrtCue>,
) : suspend (CoroutineScope) -> SrtFit {
    /**
     * The lists are stored without copying, so align sees their contents at call time.
     */
    override suspend fun invoke(scope: CoroutineScope): SrtFit = SrtParser.align(notes, cues)
}
