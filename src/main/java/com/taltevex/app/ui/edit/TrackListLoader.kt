/*
 * Defers parsing a MIDI file at path into note parts until invoked; the scope is unused.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.music.MidiNotePart
import com.taltevex.app.music.MidiParser
import kotlinx.coroutines.CoroutineScope
import okio.Path

internal class TrackListLoader(private val path: Path) : suspend (CoroutineScope) -> List<MidiNotePart> {
    /**
     * Anything parseFile throws reaches the caller.
     */
    override suspend fun invoke(scope: CoroutineScope): List<MidiNotePart> = MidiParser.parseFile(path)
}
