/*
 * Reads a Singing from each path with VideoTakes.readSinging, drops paths that yield null, and
 * keeps the path order.
 */
package com.taltevex.app.ui.sing

import kotlinx.coroutines.CoroutineScope
import okio.Path

internal class SingingLoadLambda(
    private val paths: List<Path>,
    private val takes: VideoTakes,
) : suspend (CoroutineScope) -> List<Singing> {
    override suspend fun invoke(scope: CoroutineScope): List<Singing> =
        paths.mapNotNull { VideoTakes.readSinging(it, takes.fileSystem) }
}
