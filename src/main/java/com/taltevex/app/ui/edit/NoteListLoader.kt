/*
 * Defers parsing a subtitle file into cues until invoked with a scope, which is ignored.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.music.SrtCue
import com.taltevex.app.music.SrtParser
import kotlinx.coroutines.CoroutineScope
import okio.Path

/** Reads the file at [path] into cues. */
internal class NoteListLoader(private val path: Path) : suspend (CoroutineScope) -> List<SrtCue> {
    /**
     * Any failure from SrtParser.parseFile reaches the caller unhandled.
     */
    override suspend fun invoke(scope: CoroutineScope): List<SrtCue> = SrtParser.parseFile(path)
}
