/*
 * Lists the singing folders under the song library's root through VideoTakes.listSingings and
 * returns its string-path pairs unchanged.
 */
package com.taltevex.app.ui

import com.taltevex.app.ui.sing.VideoTakes
import kotlinx.coroutines.CoroutineScope
import okio.Path

internal class LoadSongPaths(private val model: LibraryViewModel) :
    suspend (CoroutineScope) -> List<Pair<String, Path>> {
    override suspend fun invoke(scope: CoroutineScope): List<Pair<String, Path>> =
        VideoTakes.listSingings(model.repository.songLibrary().root())
}
