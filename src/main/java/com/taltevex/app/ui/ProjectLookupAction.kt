package com.taltevex.app.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Runs as a coroutine body; exactly one of the two callbacks fires, always with the same key it
 * was built with.
 */
class ProjectLookupAction(
    private val model: LibraryViewModel,
    private val key: String,
    private val onNeedsSetup: (String) -> Unit,
    private val onReady: (String) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A missing project counts like one without a performance key, so it can still be sent to
        // setup.
        val existing = model.container.stores.projects.findProject(key)
        // Projects without a performance key need setup once the free limit is reached and nothing is unlocked.
        if (existing?.performanceKey == null && model.isFreeLimitReached && !model.isUnlocked) {
            onNeedsSetup(key)
        } else {
            onReady(key)
        }
    }
}
