package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the repository's pending song linking in the background.
 */
internal class GFClosure(
    private val repository: SongRepository,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope is unused; the call runs in whatever context the caller invokes this in.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        repository.linkUnmatchedSongs()
    }
}
