/*
 * Maps each triple's folder path to its VideoTakes.directorySize result; triples sharing a folder
 * collapse to one key, and the last one wins.
 */
package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary
import com.taltevex.app.ui.sing.VideoTakes
import kotlinx.coroutines.CoroutineScope
import okio.Path

internal class SizeByPath(private val list: List<Triple<SongSummary, String, Path>>) :
    suspend (CoroutineScope) -> Map<Path, Long> {
    override suspend fun invoke(scope: CoroutineScope): Map<Path, Long> =
        list.associate {
            it.third to VideoTakes.directorySize(it.third)
        }
}
