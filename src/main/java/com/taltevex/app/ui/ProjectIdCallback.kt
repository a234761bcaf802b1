/*
 * Suspending task that, when invoked, passes the held project's id to the callback given at
 * construction.
 */
package com.taltevex.app.ui

import com.taltevex.app.data.LocalProject
import kotlinx.coroutines.CoroutineScope

internal class ProjectIdCallback(
    private val callback: (String) -> Unit,
    private val project: LocalProject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback(project.id)
    }
}
