/*
 * Wraps one Path as a suspend function that ignores its scope argument and returns the owner's
 * loadContent text for that path.
 */
package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope
import okio.Path

internal class PathContentLoader(private val owner: UpdateChecker, private val path: Path) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String = owner.loadContent(path)
}
